/*
 * Shows the app's version name and a list of stored device version records, with long-press delete
 * and a hidden entry to the debug settings. onResume reloads the records from FacturerVersionDao
 * each time the activity returns to the front and switches between the list and an empty layout. A
 * long press opens a ConfirmDialog carrying the record, and its confirm click comes back to
 * onClick, which removes the record from both the database and the adapter. Repeated taps on the
 * version text, counted until a delayed handler message resets them, open SettingDebugActivity.
 */
package com.torneren.V3.car.more;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.model.FacturerVersionEntity;
import com.torneren.V3.car.provider.dao.FacturerVersionDao;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.List;

public class SettingVersionActivity extends TornerenBaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final int MSG_RESET_CLICKS = 0x000100;   // 点击计数器恢复

    private ListView deviceListView;
    private DeviceInfoAdapter deviceAdapter;

    private FacturerVersionDao versionDao;
    private ConfirmDialog confirmDialog;

    /** 点击计数器 */
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        setupWindow();
    }

    private void setupWindow() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);

        deviceListView = ViewUtil.findView(this, R.id.setting_devices_list);
        deviceListView.setOnItemLongClickListener(this);

        TextView textView = ViewUtil.findView(this, R.id.about_app_version);
        textView.setOnClickListener(this);
        textView.setText(ScreenUtils.getAppVersionName(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The DAO is created on the first resume and reused afterwards.
        if (versionDao == null) {
            versionDao = new FacturerVersionDao(this);
        }

        List<FacturerVersionEntity> versionEntities = versionDao.getAll();
        if (DataUtil.isListEmpty(versionEntities)) {
            showEmptyLayout();
            // Even when no records remain, an existing adapter is handed the empty result, so it
            // stops showing the old rows.
            if (deviceAdapter != null) {
                deviceAdapter.setItems(versionEntities);
            }
        } else {
            ViewUtil.setVisibility(this, R.id.empty_layout, View.GONE);
            // The adapter is attached to the ListView only once, on the first non-empty load.
            // Later loads only replace its items.
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceInfoAdapter(this);
                deviceAdapter.setItems(versionEntities);
                deviceListView.setAdapter(deviceAdapter);
            } else {
                deviceAdapter.setItems(versionEntities);
            }
        }
    }

    private void showEmptyLayout() {
        TornerenLoadingLayout loadingLayout = ViewUtil.findView(this, R.id.empty_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showError();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_app_version:
                clickCount++;
                // Each tap cancels the pending reset and schedules a new one 1500 ms later, so the
                // count survives only while taps come less than 1.5 seconds apart. For example,
                // seven quick taps reach the threshold, but a 2-second pause drops the count back
                // to 0.
                handler.removeMessages(MSG_RESET_CLICKS);
                handler.sendEmptyMessageDelayed(MSG_RESET_CLICKS, 1500);

                // Seven taps alone are not enough: offline mode must be off and CCGlobal.device
                // must be set. Otherwise further taps keep raising the count until the reset
                // fires.
                if (clickCount >= 7 && !CCGlobal.isOffLineMode && CCGlobal.device != null) {
                    openActivity(SettingDebugActivity.class);
                    clickCount = 0;
                }
                break;
            // This id is the ConfirmDialog's confirm button, which reaches this method because
            // showDeleteConfirm registers the activity as its listener. The record to delete is
            // read back from the clicked view's tag, set through setConfirmTag.
            case R.id.dialog_button_confirm:
                dismissConfirmDialog();

                FacturerVersionEntity item = (FacturerVersionEntity) v.getTag();
                if (item != null) {
                    versionDao.deleteMatching(item);
                    deviceAdapter.removeItem(item);
                }

                // When a delete empties the adapter, the empty layout is shown without reloading
                // from the database.
                if (DataUtil.isListEmpty(deviceAdapter.getItems())) {
                    showEmptyLayout();
                }
                break;
            case R.id.head_left_button:
                finish();
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message message) {
        super.onHandlerMessage(message);

        // The reset message is handled here, 1.5 s after the last tap on the version text.
        if (message.what == MSG_RESET_CLICKS) {
            clickCount = 0;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FacturerVersionEntity item = (FacturerVersionEntity)parent.getItemAtPosition(position);
        if (item != null) {
            showDeleteConfirm(item);
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    private void showDeleteConfirm(FacturerVersionEntity item) {
        // The dialog is created once and reused. Its text, tag and listener are set after show()
        // on every use, so each showing carries the row that was just pressed.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }

        confirmDialog.show();
        confirmDialog.setContentText(R.string.setting_update_delete_item);
        confirmDialog.setConfirmTag(item);
        confirmDialog.setConfirmListener(this);
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }
}
