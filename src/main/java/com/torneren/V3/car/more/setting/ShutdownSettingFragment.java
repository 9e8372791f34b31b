/*
 * Lets the user choose between two shutdown modes: 0 for the vibrate row and 1 for the OBD row,
 * with a check icon on the row that is active. A tap sends 41086 only when the chosen mode differs
 * from the cached one, and for OBD only when the device reports support; requestedMode remembers
 * what was sent. The 41087 reply carries only a result code, so on success the remembered mode is
 * written to CCGlobal.device and the icons are redrawn. A further row opens a bundled HTML page
 * about OBD compatibility.
 */
package com.torneren.V3.car.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

public class ShutdownSettingFragment extends BaseSettingFragment {
    public static final String  TAG = "SettingShutdownFragment";

    private TextView            obdModeView;
    private TextView            vibrateModeView;
    /**
     * Mode sent in the last 41086 request; it is read only when a successful 41087 reply arrives.
     */
    private int                 requestedMode;

    public static ShutdownSettingFragment newInstance() {
        return new ShutdownSettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_shut_down, container, false);

        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);

        obdModeView = ViewUtil.findView(view, R.id.mode_of_obd);
        vibrateModeView = ViewUtil.findView(view, R.id.mode_of_vibrate);

        obdModeView.setOnClickListener(this);
        vibrateModeView.setOnClickListener(this);
        ViewUtil.setOnClickListener(view, R.id.obd_uncompatible, this);
        return view;
    }

    @Override
    protected void refreshData() {
        // With no device the page shows mode 0, so the vibrate row appears checked.
        int shutdownMode = CCGlobal.device == null ? 0 : CCGlobal.device.getShutdownMode();
        updateModeIcons(shutdownMode);
    }

    private void updateModeIcons(int shutdownMode) {
        // Any positive mode checks the OBD row; 0 or below checks the vibrate row.
        if (shutdownMode > 0) {
            vibrateModeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            obdModeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_por_set_checked, 0);
        } else {
            vibrateModeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_por_set_checked, 0);
            obdModeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    public void onDeviceMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();

        // Replies received while hidden, detached or without a device are dropped, so a successful
        // change made then is not applied to the cache.
        if (!userVisible || !isAdded() || CCGlobal.device == null)
            return;

        boolean success;
        switch (type) {
            case 41087:
                UNIOCtrlDefs.AW_cdr_cmd_resp cdr_resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                int returnCode = cdr_resp.value;

                success = returnCode == 0;
                ToastUtils.show(success ? R.string.toast_set_success : R.string.toast_set_fail, success);

                if (success) {
                    // The response holds only a result code, so the new mode is the one last
                    // requested.
                    int newMode = requestedMode;
                    CCGlobal.device.setShutdownMode(newMode);
                    updateModeIcons(newMode);
                }
                break;
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                navigateTo(MoreSettingActivity.INDEX_MAIN);
                break;

            case R.id.mode_of_vibrate:
                if (CCGlobal.checkDeviceStatus()) {
                    // Tapping the row for the current mode sends nothing.
                    if (CCGlobal.device.getShutdownMode() != 0) {
                        requestedMode = 0;
                        sendSetCommand(41086, 0);
                    }
                }
                break;

            case R.id.mode_of_obd:
                if (CCGlobal.checkDeviceStatus()) {
                    if (CCGlobal.device.getShutdownMode() != 1) {
                        // OBD mode is requested only when the device reports OBD support above 0;
                        // otherwise a failure-style toast explains it.
                        if (CCGlobal.device.getSupport_obd() > 0) {
                            requestedMode = 1;
                            sendSetCommand(41086, 1);
                        } else {
                            ToastUtils.show(R.string.setting_unsupport_obd, false);
                        }
                    }
                }
                break;
            case R.id.obd_uncompatible:
                showObdUnsupported();
                break;
        }
    }

    private void showObdUnsupported() {
        openWebPageByResId(R.string.more_obd_uncompatible_title, "file:///android_asset/torneren_obd_unsupported.html");
    }
}
