/*
 * A debug screen that shows device capabilities from the cached CCGlobal.device, refreshes live
 * state from device messages, and sends set commands. On create it fills the views from the cache
 * and sends command 41102. A message of type 41103 is parsed into AW_cdr_states, copied into
 * CCGlobal.device, and the views are redrawn. The title opens SettingDebugDialog, whose
 * confirmation sends a command chosen by the dialog, and two buttons send 41098 and 41100.
 * sendIoCtrlCommand builds every command with the same payload layout, addressed to
 * CCGlobal.deviceSid.
 */
package com.torneren.V3.car.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.TimeUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenSettingItemView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

public class SettingDebugActivity extends TornerenBaseActivity implements View.OnClickListener, OnOrderConfirmListener {

    /**
     * These labels are indexed by capability flag and loaded at the end of setupWindow. Until
     * then, showSupportState changes nothing.
     */
    private String[] supportStateNames;
    private TornerenSettingItemView buildTimeView, snCodeView, obdStateView, OBDVersionView;
    private TornerenSettingItemView backCameraStateView, adasStateView, shutdownStateView;
    private TornerenSettingItemView batteryStateView, batteryPercentView, hasBackCameraView;
    private TornerenSettingItemView supportGpsView, supportEdogView, powerOnStateView;
    private TornerenSettingItemView deviceTimeView, deviceZoneView, deviceRtcTimeView;
    private EditText sensitivityEdit;
    /**
     * Set only by the refresh button, so the 41102 sent from onCreate produces no success toast.
     * It is never reset, so after the first manual refresh every later 41103 toasts.
     */
    private boolean refreshTriggered = false;
    private SettingDebugDialog settingDebugDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_debug);
        setupWindow();
        showDeviceInfo();
        // Runs after setupWindow and showDeviceInfo, so the views exist and show cached values
        // before any state message updates them.
        sendIoCtrlCommand(41102, 0);
    }

    private void setupWindow() {
        TornerenHeadView titleBar = ViewUtil.findView(this, R.id.head_view);
        titleBar.setCenterClickListener(this);
        titleBar.setLeftClickListener(this);
        titleBar.setRightClickListener(this);

        buildTimeView = ViewUtil.findView(this, R.id.debug_build_time);
        snCodeView = ViewUtil.findView(this, R.id.debug_SN_code);

        supportGpsView = ViewUtil.findView(this, R.id.debug_support_gps);
        supportEdogView = ViewUtil.findView(this, R.id.debug_support_edog);
        adasStateView = ViewUtil.findView(this, R.id.debug_adas_state);
        obdStateView = ViewUtil.findView(this, R.id.debug_OBD_state);
        OBDVersionView = ViewUtil.findView(this, R.id.debug_OBD_version);
        backCameraStateView = ViewUtil.findView(this, R.id.debug_back_camera_state);
        shutdownStateView = ViewUtil.findView(this, R.id.debug_shutdown_state);
        batteryStateView = ViewUtil.findView(this, R.id.debug_battery_state);
        batteryPercentView = ViewUtil.findView(this, R.id.debug_battery_percent_state);
        powerOnStateView = ViewUtil.findView(this, R.id.debug_power_on_state);
        hasBackCameraView = ViewUtil.findView(this, R.id.debug_has_back_camera_state);

        sensitivityEdit = ViewUtil.findView(this, R.id.sensitivity_value);
        deviceTimeView = ViewUtil.findView(this, R.id.debug_device_time);
        deviceZoneView = ViewUtil.findView(this, R.id.debug_device_zone);
        deviceRtcTimeView = ViewUtil.findView(this, R.id.debug_device_rtctime);

        ViewUtil.setOnClickListener(this, R.id.debug_power_off_state, this);
        ViewUtil.setOnClickListener(this, R.id.sensitivity_value_send, this);
        supportStateNames = getResources().getStringArray(R.array.array_setting_support);
    }

    /**
     * Does nothing when CCGlobal.device is null, which leaves the layout defaults. Dependent rows
     * are hidden when their parent flag is 0 or less. The OBD version also needs a non-empty
     * version string, the back camera presence row needs support_backcamera, and the battery
     * percent needs have_battery.
     */
    private void showDeviceInfo() {
        if (CCGlobal.device != null) {
            buildTimeView.setSettingItemValue(TimeUtil.formatDateTimeOfString(CCGlobal.device.getBuildTime()));
            snCodeView.setSettingItemValue(CCGlobal.device.getDevSN());
            showSupportState(adasStateView, CCGlobal.device.getSupport_adas());
            int supportObd = CCGlobal.device.getSupport_obd();
            showSupportState(obdStateView, supportObd);
            if (supportObd > 0 && !Strings.isNullOrEmpty(CCGlobal.device.getObd_version())) {
                OBDVersionView.setVisibility(View.VISIBLE);
                OBDVersionView.setSettingItemValue(CCGlobal.device.getObd_version());
            } else {
                OBDVersionView.setVisibility(View.GONE);
            }
            int shutdownMode = CCGlobal.device.getShutdownMode();
            // The shutdown row shows the result of CCGlobal.getOppValue for the mode, not the raw
            // mode.
            showSupportState(shutdownStateView, CCGlobal.getOppValue(shutdownMode));

            int supportBack = CCGlobal.device.getSupport_backcamera();
            showSupportState(backCameraStateView, supportBack);
            if (supportBack > 0) {
                hasBackCameraView.setVisibility(View.VISIBLE);
                showSupportState(hasBackCameraView, CCGlobal.device.getHave_backcamera());
            } else {
                hasBackCameraView.setVisibility(View.GONE);
            }
            
            int haveBattery = CCGlobal.device.getHave_battery();
            showSupportState(batteryStateView, haveBattery);
            if (haveBattery > 0) {
                batteryPercentView.setVisibility(View.VISIBLE);
                // The percentage is formatted through the obd_check_progress string resource.
                String value = getString(R.string.obd_check_progress, CCGlobal.device
                        .getBattery_percent());
                batteryPercentView.setSettingItemValue(value);
            } else {
                batteryPercentView.setVisibility(View.GONE);
            }
            
            int supportGps = CCGlobal.device.getSupport_gps();
            // With GPS supported, the row shows "V_" followed by the data version, for example
            // "V_3". Otherwise it shows the support label for the flag.
            if (supportGps > 0) {
                supportGpsView.setSettingItemValue("V_" + CCGlobal.device.getGps_data_version());
            } else {
                showSupportState(supportGpsView, supportGps);
            }
            showSupportState(supportEdogView, CCGlobal.device.getSupport_edog());
        }
    }

    @Override
    protected void handleIoctrlMsg(IOCtrlReturnMsg msg) {
        switch (msg.getIOCTRLType()) {
            case 41103:
                if (refreshTriggered) {
                    ToastUtils.showToast(R.string.toast_refresh_success, true);
                }
                // The device fields must be set before showDeviceInfo re-runs, because it reads
                // them back.
                UNIOCtrlDefs.AW_cdr_states states = new UNIOCtrlDefs.AW_cdr_states(msg.getData());
                if (CCGlobal.device != null) {
                    CCGlobal.device.setRecord_switch(states.record);
                    CCGlobal.device.setRecord_sound(states.mute);
                    CCGlobal.device.setHave_obd(states.obd);
                    CCGlobal.device.setHave_backcamera(states.backcamera);
                    CCGlobal.device.setBattery_percent(states.battery);
                    // The sensitivity field is overwritten with the device's current value, so any
                    // unsent edit is lost on each state message.
                    powerOnStateView.setSettingItemValue(FormatUtil.formatDuration(states.uptime));
                    sensitivityEdit.setText(String.valueOf(states.debug_wakeup_val));
                    showDeviceInfo(); // 隐藏相应的view，不支持、不使用的厂商隐藏
                    // These rows are handled after showDeviceInfo because they come from the state
                    // message, not from the cached device.
                    showIntState(deviceTimeView, states.timenow);
                    showIntState(deviceZoneView, states.timezone);
                    showIntState(deviceRtcTimeView, states.rtctime);
                }
                break;
            case 41101:
                ToastUtils.showToast(R.string.toast_set_success, true);
                break;
            default:
                break;
        }
    }

    /**
     * For example, 0 or a negative value hides the row, while 1700 shows "1700".
     */
    private void showIntState(TornerenSettingItemView view, int value) {
        if (value <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setSettingItemValue(String.valueOf(value));
        }
    }

    @Override
    public void onClick(View v) {
        // The head view supplies head_title_tv and head_right_tv through the listeners set in
        // setupWindow. Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.head_title_tv:
                showDebugDialog();
                break;
            case R.id.head_right_tv:
                refreshTriggered = true;
                sendIoCtrlCommand(41102, 0);
                break;
            case R.id.debug_power_off_state:
                sendIoCtrlCommand(41098, 0);
                break;
            case R.id.sensitivity_value_send:
                sendSensitivityValue();
                break;
        }
    }
    
    private void showDebugDialog() {
        if (!isFinishing()) {
            // The dialog is created once and reused, with its listener attached a single time. The
            // isFinishing check avoids showing a window on an activity that is closing.
            if (settingDebugDialog == null) {
                settingDebugDialog = new SettingDebugDialog(this);
                settingDebugDialog.setOrderListener(this);
            }
            settingDebugDialog.show();
        }
    }

    /**
     * An empty field sends 0, and non-numeric text also sends 0 through the default passed to
     * parseIntOrDefault.
     */
    private void sendSensitivityValue() {
        String val = sensitivityEdit.getText().toString();
        int senVal = 0;
        if (!Strings.isNullOrEmpty(val)) {
            senVal = DataUtil.parseIntOrDefault(val, 0);
        }
        sendIoCtrlCommand(41100, senVal);
    }

    /**
     * A flag that is negative or not below the label count leaves the row's previous text
     * unchanged. For example, with two labels, flag 2 changes nothing.
     */
    private void showSupportState(TornerenSettingItemView itemView, int flag) {
        if (supportStateNames != null && flag >= 0 && flag < supportStateNames.length) {
            itemView.setSettingItemValue(supportStateNames[flag]);
        }
    }

    /**
     * Every command type uses the same AW_cdr_set_cmd content and total size. Callers pass 0 when
     * the command needs no argument.
     */
    private void sendIoCtrlCommand(int type, int value) {
        IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid, type,
                UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value),
                UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        UNTool.getInstance().sendIOCtrlMsg(msg);
    }

    @Override
    public void onConfirm(int value, int order) {
        // The dialog's order is the command type and its value is the payload.
        sendIoCtrlCommand(order, value);
    }
}
