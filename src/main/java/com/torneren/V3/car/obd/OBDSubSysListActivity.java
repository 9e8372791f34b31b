/*
 * Shows the check results of one OBD subsystem passed in the launching Intent. A subsystem with a
 * non-negative id loads its stored results through OBDResultDao, shows its abstract text, and
 * lists each result with a status column. A negative id, which ObdCheckManager.getModel gives to
 * the fault-code entry it prepends, instead lists the error codes saved in ObdCheckManager without
 * a status column. The screen switches between the loading layout, used to show an empty-data
 * message, and the content layout. Tapping a row opens OBDItemDetailActivity for that result,
 * except for the rows built from error codes.
 */
package com.torneren.V3.car.obd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.model.OBDCheckModel;
import com.torneren.V3.car.model.OBDCheckResult;
import com.torneren.V3.car.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.car.provider.dao.OBDResultDao;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;

import java.util.List;

/**
 * Obd 检测子系统结果列表
 */
public class OBDSubSysListActivity extends TornerenBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Once data is resolved, only one of contentLayout and loadingLayout is visible; showContent
	 * and showLoadingError switch between them.
	 */
	private View contentLayout;
	private TornerenLoadingLayout loadingLayout;
	private ListView systemList;

	/**
	 * Key under which the caller must put a Serializable OBDCheckModel.OBDSubSystemItem;
	 * setupWindow casts the extra to that type.
	 */
	public static final String EXTRA_SYSTEM_INFO = "OBDSubSysListActivity.system.info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obd_system_result_list);

		setupWindow();
	}

	/**
	 * Sets the header and list listeners first, then picks what to show from the subsystem in the
	 * Intent; the DAO and preference reads run here, directly inside onCreate.
	 */
	private void setupWindow() {
		TornerenHeadView headView = ViewUtil.findView(this,
				R.id.head_view);
		headView.setLeftClickListener(this);

		contentLayout = ViewUtil.findView(this, R.id.content_layout);
		loadingLayout = ViewUtil.findView(this,
				R.id.loading_layout);
		systemList = ViewUtil
				.findView(this, R.id.system_contain_list);
		systemList.setOnItemClickListener(this);

		Intent intent = this.getIntent();
		if (intent == null) {
			this.finish();
			return;
		}

		OBDCheckModel.OBDSubSystemItem systemItem = (OBDCheckModel.OBDSubSystemItem) intent
				.getSerializableExtra(EXTRA_SYSTEM_INFO);
		// With no subsystem extra, neither layout is switched and no adapter is set, so the screen
		// keeps its layout defaults.
		if (systemItem != null) {
			headView.setCenterStr(systemItem.getName());

			int id = systemItem.getId();
			// Non-negative ids are real subsystems whose results are stored by id; the -1 entry
			// from ObdCheckManager.getModel falls to the error-code branch below.
			if (id >= 0) {
				OBDResultDao dao = new OBDResultDao(this);
				List<OBDCheckResult> list = dao.getBySubSystem(id);
				if (DataUtil.isListEmpty(list)) {
					showLoadingError(R.string.obd_check_result_empty);
				} else {
					showContent();
					// The subsystem's bgID is the key used to look up its abstract text.
					showAbstract(systemItem.getBgID());
					SubSysResultAdapter adapter = new SubSysResultAdapter(this,
							list, true);
					systemList.setAdapter(adapter);
				}
			} else {
				String errorCode = ObdCheckManager.getInstance(this)
						.getErrorCodes();
				// A missing or empty code string shows the error-code-empty message instead of an
				// empty list.
				if (Strings.isNullOrEmpty(errorCode)) {
					showLoadingError(R.string.obd_check_errorcode_empty);
				} else {
					showContent();
					// Codes are stored as one '|'-separated string, so "A|B|C" becomes three rows;
					// the escape is needed because split takes a regex, and a bare '|' matches the
					// empty string, which would split between every character.
					String[] codes = errorCode.split("\\|");
					showErrorCodes(codes);
				}
			}

		}
	}

	/**
	 * When no abstract text is found for the id, the text view keeps whatever visibility the
	 * layout gives it.
	 */
	private void showAbstract(String backId) {
		TextView backgroundTv = ViewUtil.findView(this,
				R.id.system_abs_tv);
		OBDInfoAbstractDao dao = new OBDInfoAbstractDao(this);
		String content = dao.getContentById(backId);
		if (!Strings.isNullOrEmpty(content)) {
			backgroundTv.setVisibility(View.VISIBLE);
			backgroundTv.setText(content);
		}
	}

	/**
	 * Hides the content and puts the loading layout in its error state, with the given string
	 * resource as the message.
	 */
	private void showLoadingError(int content) {
		loadingLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		loadingLayout.showError();
		loadingLayout.setErrorTipsResource(content);
	}

	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Each code becomes an OBDCheckResult built with the literal "error" string and is shown
	 * without a status column; onItemClick opens details only for results whose getCode() is not
	 * "error".
	 */
	private void showErrorCodes(String[] codes) {
		List<OBDCheckResult> list = Lists.newArrayList();
		for (String code : codes) {
			OBDCheckResult result = new OBDCheckResult("error", code, "");
			list.add(result);
		}
		SubSysResultAdapter adapter = new SubSysResultAdapter(this, list, false);
		systemList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_left_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// getItem returns null for a position outside the list, which the null check below covers.
		OBDCheckResult result = (OBDCheckResult) av.getItemAtPosition(position);
		if (result != null && !result.getCode().equals("error")) {
			Intent intent = new Intent();
			intent.setClass(this, OBDItemDetailActivity.class);
			intent.putExtra(OBDItemDetailActivity.EXTRA_ITEM_INFO, result);
			// If a detail activity is already in the task, CLEAR_TOP closes the activities above
			// it instead of stacking a second copy; NO_USER_ACTION suppresses the user-leave hint
			// for this activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		}
	}

	/**
	 * 检测结果列表适配器
	 */
	private static class SubSysResultAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The adapter keeps its own list and copies the constructor's elements into it, so a null
		 * or empty input just yields zero rows.
		 */
		private List<OBDCheckResult> results = Lists.newArrayList();
		/**
		 * When false, the status column is hidden and blank; the activity passes false for
		 * error-code rows.
		 */
		private boolean showResult;

		public SubSysResultAdapter(Context ctx, List<OBDCheckResult> list,
				boolean showResult) {
			this.context = ctx;
			this.showResult = showResult;

			if (!DataUtil.isListEmpty(list)) {
				results.addAll(list);
			}
		}

		/**
		 * Replaces the rows and refreshes the list; a null or empty list is ignored, and the
		 * current rows stay.
		 */
		public void updateData(List<OBDCheckResult> list) {
			if (!DataUtil.isListEmpty(list)) {
				results.clear();
				results.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return results == null ? 0 : results.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for out-of-range positions instead of throwing.
			return (!DataUtil.isListEmpty(results) && position >= 0 && position
					< getCount()) ? results.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag, so the view lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_car_check_result, null, false);
				holder = new ViewHolder();
				holder.meanView = ViewUtil.findView(convertView,
						R.id.tv_check_mean);
				holder.valueView = ViewUtil.findView(convertView,
						R.id.tv_check_value);
				holder.resultView = ViewUtil.findView(convertView,
						R.id.tv_check_result);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindView(holder, position);

			return convertView;
		}

		private void bindView(ViewHolder holder, int position) {
			if (holder == null || position < 0 || position >= getCount()) {
				return;
			}

			OBDCheckResult result = results.get(position);
			if (result != null) {
				holder.meanView.setText(result.getMean());
				// support > 0 marks a supported item; unsupported items get a blank value, so a
				// recycled row never keeps an old value.
				boolean support = result.getSupport() > 0;
				if (support) {
					holder.valueView.setText(result.getValue());
				} else {
					holder.valueView.setText("");
				}

				if (showResult) {
					holder.resultView.setVisibility(View.VISIBLE);
					// Status precedence: unsupported is shown gray first, otherwise error > 0 is
					// shown red, and anything else is normal in gray. An item with support 0 and
					// error 1 therefore reads as not supported.
					if (!support) {
						holder.resultView
								.setText(R.string.obd_check_not_support);
						holder.resultView.setTextColor(context.getResources()
								.getColor(R.color.torneren_text_gray));
					} else if (result.getError() > 0) {
						holder.resultView.setText(R.string.obd_check_reuslt_error);
						holder.resultView.setTextColor(context.getResources()
								.getColor(R.color.torneren_red));
					} else {
						holder.resultView.setText(R.string.obd_check_reuslt_normal);
						holder.resultView.setTextColor(context.getResources()
								.getColor(R.color.torneren_text_gray));
					}
				} else {
					holder.resultView.setText("");
					// INVISIBLE rather than GONE keeps the column's space, so the other row
					// contents stay in place.
					holder.resultView.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * Holds the three text views of one row, so binding avoids repeated view lookups.
		 */
		private static class ViewHolder {
			public TextView meanView;
			public TextView valueView;
			public TextView resultView;
		}

	}

}
