/*
 * Shows the device's driver-assistance settings and sends the user's changes to the device.
 * refreshData and the 41013 config message both pick one of two layouts by config version: a
 * detailed one with collision-warning and lane-departure switches plus their speed, sensitivity
 * and warning rows, or a single smart-detection selector. Row taps open one shared
 * PortraitSettingDialog, whose confirm callback goes to applySetting, which updates
 * CCGlobal.device and the row and then sends the command code. The two switches send their own
 * commands, and the cached switch value changes only when onDeviceMessage receives a successful
 * reply.
 */
package com.torneren.V3.car.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.DevicePrefs;
import com.torneren.V3.car.R;
import com.torneren.V3.car.more.OnOrderConfirmListener;
import com.torneren.V3.car.more.PortraitSettingDialog;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenSettingItemView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

public class SafetySettingFragment extends BaseSettingFragment {

    private static final String TAG = "SettingSafetyFragment";

    /**
     * Shown only when the device config version is below 2.
     */
    private View                    adasSettingLayout;
    private TornerenSettingItemView  adasItem;
    private TextView                adasOpenTips;

    /**
     * Shown only when the device config version is 2 or higher.
     */
    private View                    detailSettingLayout;
    private TornerenSettingItemView  crashItem;
    private TornerenSettingItemView  crashSpeedItem;
    private TornerenSettingItemView  crashSensItem;
    private TornerenSettingItemView  laneDeviateItem;
    private TornerenSettingItemView  laneDeviateSensItem;
    private TornerenSettingItemView  laneDeviateWarnItem;

    /**
     * Created on first use by ensureDialog and reused for every selection row, so its confirm
     * listener is set only once.
     */
    private PortraitSettingDialog   portraitDialog;

    public static SafetySettingFragment newInstance() {
        return new SafetySettingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_safety, null, false);

        TornerenHeadView headView = ViewUtil.findView(view, R.id.head_view);
        headView.setLeftClickListener(this);

        adasSettingLayout = ViewUtil.findView(view, R.id.adas_setting_layout);
        adasItem = ViewUtil.findView(view, R.id.setting_safety_adas_item);
        adasItem.setOnItemClickListener(this);
        adasOpenTips = ViewUtil.findView(view, R.id.adas_open_tips);

        detailSettingLayout = ViewUtil.findView(view, R.id.detail_setting_layout);
        crashItem = ViewUtil.findView(view, R.id.setting_safety_crash_item);
        crashItem.setOnItemClickListener(this);
        crashSpeedItem = ViewUtil.findView(view, R.id.setting_safety_crash_speed_item);
        crashSpeedItem.setOnItemClickListener(this);
        crashSensItem = ViewUtil.findView(view, R.id.setting_safety_crash_sens_item);
        crashSensItem.setOnItemClickListener(this);
        laneDeviateItem = ViewUtil.findView(view, R.id.setting_safety_lane_deviate_item);
        laneDeviateItem.setOnItemClickListener(this);
        laneDeviateSensItem = ViewUtil.findView(view, R.id.setting_safety_lane_deviate_sens_item);
        laneDeviateSensItem.setOnItemClickListener(this);
        laneDeviateWarnItem = ViewUtil.findView(view, R.id.setting_safety_lane_deviate_warn_item);
        laneDeviateWarnItem.setOnItemClickListener(this);

        ViewUtil.setOnClickListener(view, R.id.setting_safety_video_play_item, this);
        return view;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void refreshData() {
        // In offline mode or with no device, the views keep their inflated state and nothing is
        // read.
        if (CCGlobal.isOffLineMode || CCGlobal.device == null)
            return;

        // Version 2 and up reports separate collision and lane values; older configs report only
        // one smart-detect mode.
        if (CCGlobal.device.getConfig_version() >= 2) {
            detailSettingLayout.setVisibility(View.VISIBLE);
            adasSettingLayout.setVisibility(View.GONE);

            applyCrashConfig(CCGlobal.device.getAdas_fcw_switch(),
                    CCGlobal.device.getAdas_fcw_speed(),
                    CCGlobal.device.getAdas_fcw_sensitivity());

            applyLaneConfig(CCGlobal.device.getAdas_ldw_switch(),
                    CCGlobal.device.getAdas_ldw_sensitivity(),
                    CCGlobal.device.getAdas_tips_mode());

        } else {
            detailSettingLayout.setVisibility(View.GONE);
            adasSettingLayout.setVisibility(View.VISIBLE);

            applySmartDetect(CCGlobal.device.getSmartDetect());
        }
    }

    /**
     * Redraws the collision-warning rows from the given values, whether they come from the cache
     * or from a config message.
     */
    private void applyCrashConfig(int crashSwitch,
                                  int crashSpeed,
                                  int crashSens) {

        // The listener is detached while the checked state is set, so the redraw does not trigger
        // fcwSwitchListener and send a 41104 request; it is attached again at the end.
        crashItem.setToggleBtnCheckedListener(null);
        crashItem.setToggleChecked(crashSwitch > 0);

        // The speed and sensitivity rows are shown only while the switch value is positive.
        if (crashSwitch > 0) {
            crashSpeedItem.setVisibility(View.VISIBLE);
            crashSensItem.setVisibility(View.VISIBLE);
            crashItem.setBottomLineVisibility(View.VISIBLE);
        } else {
            crashSpeedItem.setVisibility(View.GONE);
            crashSensItem.setVisibility(View.GONE);
            crashItem.setBottomLineVisibility(View.INVISIBLE);
        }

        String value;
        // A speed of 0 or below shows the fixed string instead of a number, matching the last
        // dialog entry that convertCrashSpeed maps to 0.
        if (crashSpeed <= 0) {
            value = getString(R.string.setting_safety_crash_speed_4);
        } else {
            value = String.valueOf(crashSpeed);
        }
        crashSpeedItem.setSettingItemValue(value);
        // crashSens is used as the position in the sensitivity array, the same index the dialog
        // returns.
        setArrayItemValue(crashSensItem, R.array.array_setting_safety_sensitivity, crashSens);
        crashItem.setToggleBtnCheckedListener(fcwSwitchListener);
    }

    /**
     * Same pattern as applyCrashConfig for the lane-departure rows, with ldwSwitchListener
     * detached during the redraw.
     */
    private void applyLaneConfig(int laneSwitch,
                                 int laneSens,
                                 int laneWarn) {

        laneDeviateItem.setToggleBtnCheckedListener(null);
        laneDeviateItem.setToggleChecked(laneSwitch > 0);

        if (laneSwitch > 0) {
            laneDeviateSensItem.setVisibility(View.VISIBLE);
            laneDeviateWarnItem.setVisibility(View.VISIBLE);
            laneDeviateItem.setBottomLineVisibility(View.VISIBLE);
        } else {
            laneDeviateSensItem.setVisibility(View.GONE);
            laneDeviateWarnItem.setVisibility(View.GONE);
            laneDeviateItem.setBottomLineVisibility(View.INVISIBLE);
        }

        setArrayItemValue(laneDeviateSensItem, R.array.array_setting_safety_sensitivity, laneSens);
        setArrayItemValue(laneDeviateWarnItem, R.array.array_setting_safety_lane_type, laneWarn);
        laneDeviateItem.setToggleBtnCheckedListener(ldwSwitchListener);
    }

    /**
     * Mode is both the position in the avatar array and the key for the tip text.
     */
    private void applySmartDetect(int smartDetectMode) {
        setArrayItemValue(adasItem, R.array.array_setting_safety_avatar, smartDetectMode);
        updateTipsText(smartDetectMode);
    }

    private void updateTipsText(int smartDetectMode) {
        // Only modes 1 and 2 have a tip; 0, negative or larger values hide it.
        if (smartDetectMode > 0 && smartDetectMode <= 2) {
            adasOpenTips.setVisibility(View.VISIBLE);
            if (smartDetectMode == 1) {
                adasOpenTips.setText(R.string.setting_safety_condensed_tips);
            } else if (smartDetectMode == 2){
                adasOpenTips.setText(R.string.setting_safety_global_tips);
            }
        } else {
            adasOpenTips.setVisibility(View.GONE);
        }
    }

    /**
     * Each device-dependent row first passes CCGlobal.checkDeviceStatus; dialog rows pass the
     * command code that applySetting later switches on, and the current value as the selected
     * index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                navigateTo(MoreSettingActivity.INDEX_MAIN);
                break;
            case R.id.setting_safety_adas_item:
                if (CCGlobal.checkDeviceStatus()) {
                    showSelectDialog(R.array.array_setting_safety_avatar,
                            40981,
                            CCGlobal.device.getSmartDetect());
                }
                break;
            case R.id.setting_safety_crash_item:
                if (CCGlobal.checkDeviceStatus()) {
                    // The request itself is sent by fcwSwitchListener when the toggle's checked
                    // state changes.
                    crashItem.toggleSwitch();
                }
                break;
            case R.id.setting_safety_crash_speed_item:
                if (CCGlobal.checkDeviceStatus()) {
                    // The device stores a speed, but the dialog needs a position, so the cached
                    // speed is converted to an index first.
                    showSelectDialog(R.array.array_setting_safety_crash_speed,
                            41108,
                            convertCrashSpeed(CCGlobal.device.getAdas_fcw_speed(), false));
                }
                break;
            case R.id.setting_safety_crash_sens_item:
                if (CCGlobal.checkDeviceStatus()) {
                    showSelectDialog(R.array.array_setting_safety_sensitivity,
                            41106,
                            CCGlobal.device.getAdas_fcw_sensitivity());
                }
                break;
            case R.id.setting_safety_lane_deviate_item:
                if (CCGlobal.checkDeviceStatus()) {
                    laneDeviateItem.toggleSwitch();
                }
                break;
            case R.id.setting_safety_lane_deviate_sens_item:
                if (CCGlobal.checkDeviceStatus()) {
                    showSelectDialog(R.array.array_setting_safety_sensitivity,
                            41112,
                            CCGlobal.device.getAdas_ldw_sensitivity());
                }
                break;
            case R.id.setting_safety_lane_deviate_warn_item:
                if (CCGlobal.checkDeviceStatus()) {
                    showSelectDialog(R.array.array_setting_safety_lane_type,
                            41114,
                            CCGlobal.device.getAdas_tips_mode());
                }
                break;
            case R.id.setting_safety_video_play_item:
                openVideoPlayer();
                break;
        }
    }

    // reverse: dialog index -> speed (last index means off, sent as 0); otherwise speed -> dialog index
    private int convertCrashSpeed(int value, boolean reverse) {
        int convertedValue;
        String[] desArray = getResources().getStringArray(R.array.array_setting_safety_crash_speed);
        // Example with a five-entry array (last index 4): reverse index 2 gives 10*2+30 = 50 and
        // index 4 gives 0; forward 50 gives 50/10-3 = 2, 55 also gives 2 because integer division
        // drops the remainder, and 0 gives 4.
        if (reverse) {
            if (value >= 0 && value < (desArray.length - 1)) {
                convertedValue = 10 * value + 30;
            } else {
                convertedValue = 0;
            }
        } else {
            if (value > 0) {
                convertedValue = value / 10 - 3;
            } else {
                convertedValue = desArray.length - 1;
            }
        }

        return convertedValue;
    }

    private void openVideoPlayer() {
        openWebPageByResId(R.string.setting_safety_video, DevicePrefs.getAdasUrl(TornerenApplication.getContext()));
    }

    @Override
    protected void onMessage(Message msg) {
    }

    /**
     * The command code travels through the dialog and comes back as settingItem in
     * dialogCallback.onConfirm.
     */
    private void showSelectDialog(int itemRes, int command, int checkedId) {
        ToastUtils.cancel();
        ensureDialog();
        // The dialog is shown before its items are filled in.
        portraitDialog.show();
        portraitDialog.showItemsWithSelection(getResources().getStringArray(itemRes), command, checkedId);
    }

    private void ensureDialog() {
        if (portraitDialog == null) {
            portraitDialog = new PortraitSettingDialog(getActivity());
            portraitDialog.setOnValueChangeListener(dialogCallback);
        }
    }


    /**
     * Stores the confirmed value in CCGlobal.device, redraws the matching row, and sends the
     * command with that value.
     */
    private void applySetting(int value, int settingItem) {
        switch (settingItem) {
            case 40981:
                CCGlobal.device.setSmartDetect(value);
                applySmartDetect(value);
                break;
            case 41106:
                CCGlobal.device.setAdas_fcw_sensitivity(value);
                setArrayItemValue(crashSensItem, R.array.array_setting_safety_sensitivity, value);
                break;
            case 41108:
                // The row is updated with the dialog index, and only then is the value turned into
                // a speed, so both the cache and the request get the speed, not the index.
                setArrayItemValue(crashSpeedItem, R.array.array_setting_safety_crash_speed, value);
                value = convertCrashSpeed(value, true);
                CCGlobal.device.setAdas_fcw_speed(value);
                break;
            case 41112:
                CCGlobal.device.setAdas_ldw_sensitivity(value);
                setArrayItemValue(laneDeviateSensItem, R.array.array_setting_safety_sensitivity, value);
                break;
            case 41114:
                CCGlobal.device.setAdas_tips_mode(value);
                setArrayItemValue(laneDeviateWarnItem, R.array.array_setting_safety_lane_type, value);
                break;
            default:
                break;
        }

        // A positive code with no case above is still sent with the raw value, but the cache and
        // the rows are left as they are.
        if (settingItem > 0) {
            sendSetCommand(settingItem, value);
        }
    }

    private OnOrderConfirmListener dialogCallback = new OnOrderConfirmListener() {
        @Override
        public void onConfirm(int value, int settingItem) {
            applySetting(value, settingItem);
        }
    };

    /**
     * Updates the rows straight away but leaves CCGlobal.device unchanged; the cached switch
     * changes only when reply 41105 arrives.
     */
    private CompoundButton.OnCheckedChangeListener fcwSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                crashSpeedItem.setVisibility(View.VISIBLE);
                crashSensItem.setVisibility(View.VISIBLE);
                crashItem.setBottomLineVisibility(View.VISIBLE);
            } else {
                crashSpeedItem.setVisibility(View.GONE);
                crashSensItem.setVisibility(View.GONE);
                crashItem.setBottomLineVisibility(View.INVISIBLE);
            }

            // 1 turns collision warning on and 0 turns it off.
            sendSetCommand(41104, isChecked ? 1 : 0);
        }
    };

    /**
     * Lane-departure counterpart of fcwSwitchListener; its reply is 41111.
     */
    private CompoundButton.OnCheckedChangeListener ldwSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                laneDeviateSensItem.setVisibility(View.VISIBLE);
                laneDeviateWarnItem.setVisibility(View.VISIBLE);
                laneDeviateItem.setBottomLineVisibility(View.VISIBLE);
            } else {
                laneDeviateSensItem.setVisibility(View.GONE);
                laneDeviateWarnItem.setVisibility(View.GONE);
                laneDeviateItem.setBottomLineVisibility(View.INVISIBLE);
            }

            // 1 turns lane warning on and 0 turns it off.
            sendSetCommand(41110, isChecked ? 1 : 0);
        }
    };



    @Override
    public void onDeviceMessage(IOCtrlReturnMsg msg) {
        int type = msg.getIOCTRLType();

        // Replies that arrive while the page is hidden or has no device are dropped, including
        // switch replies, so the cache is not updated for them.
        if (!userVisible || CCGlobal.device == null)
            return;

        switch (type) {
            case 41013:
                if (isAdded() && userVisible) {

                    // The payload is parsed into a config and used to redraw the rows; the values
                    // are not written back to CCGlobal.device here.
                    UNIOCtrlDefs.AW_cdr_net_config_cdr cdr_config =
                            new UNIOCtrlDefs.AW_cdr_net_config_cdr(msg.getData());
                    if (cdr_config != null) {
                        if (cdr_config.config_version >= 2) {
                            detailSettingLayout.setVisibility(View.VISIBLE);
                            adasSettingLayout.setVisibility(View.GONE);
                            applyCrashConfig(cdr_config.adas_fcw_switch,
                                    cdr_config.adas_fcw_speed,
                                    cdr_config.adas_fcw_sensitivity);

                            applyLaneConfig(cdr_config.adas_ldw_switch,
                                    cdr_config.adas_ldw_sensitivity,
                                    cdr_config.adas_tips_mode);
                        } else {
                            detailSettingLayout.setVisibility(View.GONE);
                            adasSettingLayout.setVisibility(View.VISIBLE);
                            applySmartDetect(cdr_config.smart_detect);
                        }
                    }
                }
                break;
            // Replies whose payload holds only a result code; those for the dialog commands here
            // are the request code plus one (40981 to 40982, 41106 to 41107, and so on).
            case 40982:
            case 40984:
            case 40986:
            case 41107:
            case 41109:
            case 41113:
            case 41115:
                UNIOCtrlDefs.AW_cdr_cmd_resp cdr_resp =
                        new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                showResultToast(cdr_resp.value);
                break;

            case 41105:
                UNIOCtrlDefs.AW_cdr_cmd_resp fcwResp =
                        new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                int fcwReturnCode = fcwResp.value;

                // Success flips the cached switch, since the toggle already shows the new state.
                // Failure puts the toggle and its sub-items back to the cached values, with the
                // listener detached so the revert does not send another request.
                if (fcwReturnCode == 0) {
                    int newSwitchVal = CCGlobal.getOppValue(CCGlobal.device.getAdas_fcw_switch());
                    CCGlobal.device.setAdas_fcw_switch(newSwitchVal);
                } else {
                    applyCrashConfig(CCGlobal.device.getAdas_fcw_switch(), CCGlobal.device.getAdas_fcw_speed(),
                            CCGlobal.device.getAdas_fcw_sensitivity());
                }

                showResultToast(fcwReturnCode);
                break;
            case 41111:
                UNIOCtrlDefs.AW_cdr_cmd_resp ldwResp =
                        new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                int ldwReturnCode = ldwResp.value;

                // Same success and failure handling as the 41105 case, for the lane-departure
                // switch.
                if (ldwReturnCode == 0) {
                    int newSwitchVal = CCGlobal.getOppValue(CCGlobal.device.getAdas_ldw_switch());
                    CCGlobal.device.setAdas_ldw_switch(newSwitchVal);
                } else {
                    applyLaneConfig(CCGlobal.device.getAdas_ldw_switch(), CCGlobal.device.getAdas_ldw_sensitivity(),
                            CCGlobal.device.getAdas_tips_mode());
                }
                showResultToast(ldwReturnCode);
                break;
        }

    }

}
