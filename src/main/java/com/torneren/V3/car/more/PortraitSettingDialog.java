/*
 * A dialog anchored at the bottom of the screen that lists strings through CheckListAdapter,
 * either plainly or with one row checked. Callers fill it through showItems or
 * showItemsWithSelection. In selectable mode, a click on a different row moves the check and
 * reports the position with the stored callbackValue to the OnOrderConfirmListener. Every row
 * click dismisses the dialog. The adapter is created only in onCreate, which runs on the first
 * show, so the setters do nothing if called before then.
 */
package com.torneren.V3.car.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ScreenUtils;

public class PortraitSettingDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context context;
	private CheckListAdapter adapter;
	private ListView listView;
	private int callbackValue;
	private OnOrderConfirmListener listener;

	public PortraitSettingDialog(Context context) {
		this(context, R.style.portrait_set_dialog);
	}

	public PortraitSettingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_portrait_setting);
		TextView cancelBtn = findViewById(R.id.por_set_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The adapter starts with no items. setItems fills it later, through showItems or
		// showItemsWithSelection.
		adapter = new CheckListAdapter(context, null);
		listView = findViewById(R.id.por_set_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 设置大小和位置
		Window window = getWindow();
		// The attributes object is edited in place: its width becomes the full screen width and
		// its height wraps the content, and the window is centred horizontally at the bottom edge.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ScreenUtils.getScreenWidth(context);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	private void setSelection(int position) {
		if (adapter != null) {
			adapter.setCheckedPosition(position);
			adapter.notifyDataSetChanged();
		}
	}

	private void setItems(String[] items) {
		if (adapter != null) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	private void setSelectable(boolean selectable) {
		if (adapter != null) {
			adapter.setShowChecks(selectable);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setCallbackValue(int value) {
		callbackValue = value;
	}

	/**
	 * The callbackValue is passed back unchanged with the clicked position, so one listener can
	 * tell which list the choice came from. selectPos marks the row checked at first.
	 */
	public void showItemsWithSelection(String[] items, int callbackValue, int selectPos) {
		apply(items, callbackValue, true, selectPos);
	}

	/**
	 * Plain mode stores a callbackValue of -1, hides the checks and clears any selection, so row
	 * clicks only dismiss.
	 */
	public void showItems(String[] items) {
		apply(items, -1, false, -1);
	}

	/**
	 * Stores the callback value, then items, then check visibility, then selection. Each step
	 * notifies the adapter, so the list redraws several times per call.
	 */
	private void apply(String[] items, int callbackValue, boolean selectable,
			int selectPos) {
		setCallbackValue(callbackValue);
		setItems(items);
		setSelectable(selectable);
		if (selectable) {
			setSelection(selectPos);
		} else {
			setSelection(-1);
		}
	}

	public void setOnValueChangeListener(OnOrderConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the row that is already checked, or any row in plain mode, fires no callback.
		// For example, with row 1 checked, a click on row 2 moves the check and calls onConfirm(2,
		// callbackValue).
		if (adapter.getShowChecks()
				&& adapter.getCheckedPosition() != position) {
			// set new selection
			setSelection(position);
			// trigger callback
			if (listener != null) {
				listener.onConfirm(position, callbackValue);
			}
		}
		dismiss();
	}
}
