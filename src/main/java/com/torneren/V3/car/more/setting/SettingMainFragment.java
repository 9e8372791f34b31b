/*
 * Shows and edits the recorder's settings page: onCreateView binds each setting row to this
 * fragment as its click handler, refreshData fills the rows from the cached CCGlobal.device (or
 * blanks them when offline), and onClick opens an option dialog, flips a toggle or navigates to
 * another page. A choice picked in the PortraitSettingDialog returns through portraitListener into
 * applySettingValue, which updates the cached device and the row, then sends a set request keyed
 * by order id. onDeviceMessage handles the device's replies, each coded one above its request, by
 * toasting the result or rolling a row back; a net config reply refreshes every row. Reboot and
 * factory reset go through confirm dialogs, and the reset finishes on a delayed handler message.
 */
package com.torneren.V3.car.more.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.DevicePrefs;
import com.torneren.V3.car.R;
import com.torneren.V3.car.RecorderPrefs;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.dialog.ConfirmLoadingDialog;
import com.torneren.V3.car.more.OnOrderConfirmListener;
import com.torneren.V3.car.more.PortraitSettingDialog;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenSettingItemView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;


public class SettingMainFragment extends BaseSettingFragment {
    private static final String TAG = "SettingMainFragment";
	
	private TornerenSettingItemView wifiSsidItem;
	private TornerenSettingItemView wifiPwdItem;
	private TornerenSettingItemView powerOnSensItem;
	private TornerenSettingItemView powerOffModeItem;
	private TornerenSettingItemView framesExposureItem;
	private TornerenSettingItemView whiteBalanceItem;
    private TornerenSettingItemView watermarkItem;

    private TornerenSettingItemView showSpeedItem;
    private TornerenSettingItemView mirrorItem;

    private TornerenSettingItemView autoLoadItem;
	private TornerenSettingItemView safetyItem;
	private TornerenSettingItemView volumeItem;
	private TornerenSettingItemView debugModeItem;

    private TornerenSettingItemView gpsGroup;
    private TornerenSettingItemView gpsTipsModeItem;
	
	private ConfirmLoadingDialog loadingDialog;
	private ConfirmDialog rebootDialog;
	private ConfirmDialog resetDialog;
	private PortraitSettingDialog portraitDialog;

	/**
	 * The what code posted to the inherited handler by resetDevice and matched in onMessage.
	 */
	private static final int MSG_RESET_DEVICE = 7;
	/**
	 * Delay in milliseconds (5 * 1000 = 5000) between sending the factory reset request and
	 * treating the reset as finished.
	 */
	private static final int RESET_DEVICE_TIME = 5 * 1000;

	/**
	 * Saves the speed watermark choice locally only; nothing is sent to the device for this row.
	 */
	private CompoundButton.OnCheckedChangeListener showSpeedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RecorderPrefs.setSpeedWaterMarkShown(TornerenApplication.getContext(), isChecked);
		}
	};
	/**
	 * Stores the Wi-Fi auto download choice in RecorderPrefs; like the speed row, it is a
	 * phone-side setting with no device request.
	 */
	private CompoundButton.OnCheckedChangeListener autoLoadListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			RecorderPrefs.setWifiAutoDownload(TornerenApplication.getContext(), isChecked);
		}
	};
    /**
     * Stores the reverse mirror choice through the host activity's context, so it relies on the
     * fragment being attached when the toggle changes.
     */
    private CompoundButton.OnCheckedChangeListener mirrorListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RecorderPrefs.setBackOffMirrorOpen(getActivity(),isChecked);
        }
    };

	/**
	 * Attached to the debug row only in refreshData and after a failed debug reply, and detached
	 * around every toggle change that comes from stored state, so only user changes reach the
	 * device.
	 */
	private CompoundButton.OnCheckedChangeListener debugListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Maps the toggle to the numeric flag the request carries: checked sends 1, unchecked
			// sends 0.
			int value = isChecked ? 1 : 0;
			// set debug enable request
			sendSetCommand(41090, value);
		}
	};

    /**
     * Receives the option index and order id that showOptionDialog handed to the dialog and
     * forwards both unchanged to applySettingValue.
     */
    private OnOrderConfirmListener portraitListener = new OnOrderConfirmListener() {
        @Override
        public void onConfirm(int value, int orderId) {
        	applySettingValue(value,orderId);
        }
    };

    public static SettingMainFragment newInstance() {
    	return new SettingMainFragment();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Rows that talk to the device register this fragment as item click listener; the debug
		// toggle listener is deliberately not attached here but in refreshData.
		View view = inflater.inflate(R.layout.fragment_setting_main, container, false);
        TornerenHeadView headView = ViewUtil.findView(view,R.id.head_view);
        // The head view's left button arrives in onClick as head_left_button and leaves the
        // settings pages.
        headView.setLeftClickListener(this);

		wifiSsidItem = ViewUtil.findView(view, R.id.setting_wifi_ssid_item);
		wifiPwdItem = ViewUtil.findView(view, R.id.setting_wifi_pwd_item);
        wifiPwdItem.setOnItemClickListener(this);
		powerOnSensItem = ViewUtil.findView(view,
				R.id.setting_power_on_sens_item);
        powerOnSensItem.setOnItemClickListener(this);
        powerOffModeItem = ViewUtil.findView(view,
                R.id.setting_power_off_mode_item);
        powerOffModeItem.setOnItemClickListener(this);
        framesExposureItem = ViewUtil.findView(view,
                R.id.setting_frames_exposure_item);
        framesExposureItem.setOnItemClickListener(this);
        whiteBalanceItem = ViewUtil
                .findView(view, R.id.setting_frames_white_balance_item);
        whiteBalanceItem.setOnItemClickListener(this);
        watermarkItem = ViewUtil
                .findView(view, R.id.setting_frames_watermark_item);
        watermarkItem.setOnItemClickListener(this);

        showSpeedItem = ViewUtil
                .findView(view, R.id.setting_frames_show_speed_item);
        showSpeedItem.setOnItemClickListener(this);
        showSpeedItem.setToggleBtnCheckedListener(showSpeedListener);
        // The toggle listener is attached before the initial state is set from RecorderPrefs, so
        // any callback from this call writes back the value just read.
        showSpeedItem.setToggleChecked(RecorderPrefs.isSpeedWaterMarkShown(view.getContext()));

        mirrorItem = ViewUtil
                .findView(view, R.id.setting_frames_mirror_item);
        mirrorItem.setOnItemClickListener(this);
        mirrorItem.setToggleBtnCheckedListener(mirrorListener);
        mirrorItem.setToggleChecked(RecorderPrefs.isBackOffMirrorOpen(view.getContext()));

        autoLoadItem = ViewUtil
                .findView(view, R.id.setting_os_auto_load_item);
        autoLoadItem.setOnItemClickListener(this);
		autoLoadItem.setToggleBtnCheckedListener(autoLoadListener);
        autoLoadItem.setToggleChecked(RecorderPrefs.isWifiAutoDownload(view.getContext()));

        safetyItem = ViewUtil
                .findView(view, R.id.setting_os_safety_item);
        safetyItem.setOnItemClickListener(this);

        volumeItem = ViewUtil
                .findView(view, R.id.setting_os_volume_item);
        volumeItem.setOnItemClickListener(this);

        debugModeItem = ViewUtil
                .findView(view, R.id.setting_os_debug_mode_item);
        debugModeItem.setOnItemClickListener(this);

        // The GPS group and its tips row are shown or hidden together by updateGpsItems depending
        // on device support.
        gpsGroup = ViewUtil
                .findView(view, R.id.setting_gps_group);
        gpsTipsModeItem = ViewUtil
                .findView(view, R.id.setting_gps_tips_mode);
        gpsTipsModeItem.setOnItemClickListener(this);

        // Storage, reboot and factory reset rows are plain clickable views, wired through ViewUtil
        // instead of setOnItemClickListener.
        ViewUtil.setOnClickListener(view, R.id.setting_os_storage_item, this);
        ViewUtil.setOnClickListener(view, R.id.setting_os_reboot_item, this);
        ViewUtil.setOnClickListener(view, R.id.setting_os_factory_item, this);
		return view;
	}

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	public void refreshData() {
        // Detaching debugListener first keeps the programmatic setToggleChecked calls below from
        // being sent to the device as a debug set request.
        debugModeItem.setToggleBtnCheckedListener(null);
        // With no device data every row value is blanked and debug shows off, while the GPS rows
        // stay visible with an empty value.
        if (CCGlobal.isOffLineMode || CCGlobal.device == null) {
	        wifiSsidItem.setSettingItemValue("");
	        wifiPwdItem.setSettingItemValue("");
	        powerOnSensItem.setSettingItemValue("");
            powerOffModeItem.setSettingItemValue("");
            framesExposureItem.setSettingItemValue("");
            whiteBalanceItem.setSettingItemValue("");
            watermarkItem.setSettingItemValue("");
            volumeItem.setSettingItemValue("");
            safetyItem.setSettingItemValue("");
            debugModeItem.setToggleChecked(false);
            gpsGroup.setVisibility(View.VISIBLE);
            gpsTipsModeItem.setVisibility(View.VISIBLE);
            gpsTipsModeItem.setSettingItemValue("");
        } else {
            wifiSsidItem.setSettingItemValue(CCGlobal.device.getSsid());
            wifiPwdItem.setSettingItemValue(CCGlobal.device.getSsidpwd());

            // The device stores wake-up mode in its own order; it is converted to the option index
            // before display, for example device mode 2 becomes index 0.
            int warkupSensitivity = convertWarkupMode(CCGlobal.device.getWarkupMode(), false);
            updateWarkupSensitivity(CCGlobal.device.getOnly_gsensor_warkup() > 0,
                    warkupSensitivity);

            setArrayItemValue(powerOffModeItem, R.array.array_setting_shutdown_mode, CCGlobal.device
                    .getShutdownMode());
            setArrayItemValue(framesExposureItem, R.array.array_setting_recorder_exposure, CCGlobal.device
                    .getExposure());
            setArrayItemValue(whiteBalanceItem, R.array.array_setting_recorder_white_balance, CCGlobal
                    .device.getWhite_balance());
            setArrayItemValue(watermarkItem, R.array.array_setting_water_mark, CCGlobal.device
                    .getWatermark());
            updateSafetyItem(CCGlobal.device.getConfig_version(), CCGlobal.device.getSmartDetect());
            setArrayItemValue(volumeItem, R.array.array_setting_recorder_volume, CCGlobal.device.getVolume());
            // Any debug mode of zero or below shows unchecked; any positive value shows checked.
            debugModeItem.setToggleChecked(CCGlobal.device.getDebugMode() <= 0 ? false : true);
            updateFeatureItems();
        }
        // Reattached after both branches so user taps on the debug row send requests again.
        debugModeItem.setToggleBtnCheckedListener(debugListener);
	}

    /**
     * From config version 2 on the safety row shows no value text and only opens its own page;
     * older configs show the smart detect value from the safety array.
     */
    private void updateSafetyItem(int configVersion, int smartDetect) {
        if (configVersion >= 2) {
            safetyItem.setSettingItemValue("");
        } else {
            setArrayItemValue(safetyItem,R.array.array_setting_safety_avatar, smartDetect);
        }
    }

    /**
     * Adjusts rows to device capabilities: the wake-up row title depends on the g-sensor-only
     * flag, the mirror row appears only when a back camera is reported, and GPS rows follow edog
     * support.
     */
    private void updateFeatureItems() {
        if (CCGlobal.device.getOnly_gsensor_warkup() > 0) {
            powerOnSensItem.setSettingItemName(R.string.setting_wark_up_sens);
        } else {
            powerOnSensItem.setSettingItemName(R.string.setting_wark_up_sens_mini_c2);
        }

        int backCamera = CCGlobal.device.getSupport_backcamera();
        mirrorItem.setVisibility(backCamera > 0 ? View.VISIBLE : View.GONE);

        showSpeedItem.setToggleChecked(RecorderPrefs.isSpeedWaterMarkShown(getContext()));

        updateGpsItems(CCGlobal.device.getSupport_edog());
    }

    /**
     * With edog support the tips mode is shown by option index, so the device value passes through
     * convertGpsTipsMode; for example device value 1 selects option 2.
     */
    private void updateGpsItems(int supportEDog) {
        if (supportEDog > 0) {
            gpsGroup.setVisibility(View.VISIBLE);
            gpsTipsModeItem.setVisibility(View.VISIBLE);
            setArrayItemValue(gpsTipsModeItem, R.array.array_setting_gps_tips_mode, convertGpsTipsMode(CCGlobal.device.getGps_tips_mode()));
        } else {
            gpsGroup.setVisibility(View.GONE);
            gpsTipsModeItem.setVisibility(View.GONE);
        }
    }

	@Override
	protected void onMessage(Message msg) {
		// Only the reset timer message is handled; other what codes are ignored here.
		switch (msg.what) {

			case MSG_RESET_DEVICE:
				dismissLoadingDialog();
				onResetFinished();
				break;
		}
	}

	// Maps between the option index shown in the dialog and the device's wake-up mode (values below 3 only)
	private int convertWarkupMode(int warkupMode,boolean write){
        // Values 0, 1 and 2 are remapped by two quadratics that invert each other; any value of 3
        // or more passes through unchanged.
        if (warkupMode < 3) {
            if (write) {
                // Index to device: 0 gives 2, 1 gives 1.5 - 3.5 + 2 = 0, and 2 gives 6 - 7 + 2 =
                // 1.
                warkupMode = (int) (1.5 * warkupMode * warkupMode - 3.5 * warkupMode + 2);
            } else {
                // Device to index: 0 gives 1, 1 gives -1.5 + 2.5 + 1 = 2, and 2 gives -6 + 5 + 1 =
                // 0, undoing the write mapping.
                warkupMode = (int) (-1.5 * warkupMode * warkupMode + 2.5 * warkupMode + 1);
            }
        }
		return warkupMode;
	}

    // Swaps the non-zero GPS tips modes 1 and 2 between option index and device value
    private int convertGpsTipsMode(int gpsTipsMode) {
        // Applying it twice returns the input for 0, 1 and 2, so the same method serves both
        // reading and writing.
        return gpsTipsMode > 0 ? 3 - gpsTipsMode : gpsTipsMode;
    }
    /**
     * Chooses the string array matching the device's wake-up capability and shows warkupMode,
     * which must already be an option index, as that array's entry.
     */
    private void updateWarkupSensitivity(boolean supportWarkup, int warkupMode) {
        int stringId;
        if (supportWarkup) {
            stringId = R.array.array_setting_warkup_sensitivity;
        } else {
            stringId = R.array.array_setting_warkup_sensitivity_2;
        }
        setArrayItemValue(powerOnSensItem, stringId, warkupMode);
    }

	@Override
	public void onClick(View v) {
		// Rows that need a live device are guarded by CCGlobal.checkDeviceStatus, while phone-side
		// toggles and plain page navigation are not.
		switch (v.getId()) {

			case  R.id.setting_wifi_pwd_item:
				if (CCGlobal.checkDeviceStatus()) {
					navigateTo(MoreSettingActivity.INDEX_WIFI_PWD);
				}
				break;
			case R.id.setting_power_on_sens_item:
				if (CCGlobal.checkDeviceStatus() ) {
                    int resId;
                    // Same array choice as updateWarkupSensitivity, so the dialog options match
                    // the row's displayed text.
                    if (CCGlobal.device.getOnly_gsensor_warkup() > 0) {
                        resId = R.array.array_setting_warkup_sensitivity;
                    } else {
                        resId = R.array.array_setting_warkup_sensitivity_2;
                    }
                    int curValue = convertWarkupMode(CCGlobal.device.getWarkupMode(),false);
					// Passes the option index rather than the raw device mode; applySettingValue
					// converts it back before sending order 41094.
					showOptionDialog(resId, 41094, curValue);
				}
				break;
            case R.id.setting_power_off_mode_item:
                navigateTo(MoreSettingActivity.INDEX_SHUTDOWN);
                break;
			case R.id.setting_frames_exposure_item:
				if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_recorder_exposure, 40969, CCGlobal.device
							.getExposure());
				}
				break;
			case R.id.setting_frames_white_balance_item:
				if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_recorder_white_balance, 40967, CCGlobal.device.getWhite_balance());
                }
                break;
            case R.id.setting_frames_watermark_item:
				if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_water_mark, 40989, CCGlobal.device
                            .getWatermark());
                }
                break;
            case R.id.setting_frames_mirror_item:
                // Tapping the row flips the switch, which then runs the switch's checked listener.
                mirrorItem.toggleSwitch();
                break;
            case R.id.setting_frames_show_speed_item:
                showSpeedItem.toggleSwitch();
                break;
            case R.id.setting_gps_tips_mode:
                if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_gps_tips_mode, 41120, convertGpsTipsMode(CCGlobal.device.getGps_tips_mode()));
                }
                break;
			case R.id.setting_os_auto_load_item:
                autoLoadItem.toggleSwitch();
				break;
			case R.id.setting_os_safety_item:
                navigateTo(MoreSettingActivity.INDEX_SAFETY);
                break;
			case R.id.setting_os_volume_item:
				if (CCGlobal.checkDeviceStatus()) {
                    showOptionDialog(R.array.array_setting_recorder_volume, 41092, CCGlobal.device
							.getVolume());
				}
				break;
			case R.id.setting_os_debug_mode_item:
				if (CCGlobal.checkDeviceStatus()) {
                    // Flipping the switch runs debugListener, which sends the debug request; the
                    // stored debug mode changes only when the reply reports success.
                    debugModeItem.toggleSwitch();
                }
                break;
            case R.id.setting_os_storage_item:
                navigateTo(MoreSettingActivity.INDEX_STORAGE);
                break;

			case R.id.setting_os_reboot_item:

                if (CCGlobal.checkDeviceStatus()) {
                     showRebootDialog();
                }
				break;
			case R.id.setting_os_factory_item:
				if (CCGlobal.checkDeviceStatus()) {
                    showResetDialog();
                }
				break;
			case R.id.head_left_button:
				navigateTo(MoreSettingActivity.INDEX_NONE);
				break;
			
		}
	}
	
	/**
	 * Opens the shared option dialog on the given string array and preselects orderCurrentValue;
	 * the orderId travels with the dialog and comes back through portraitListener to pick the
	 * branch in applySettingValue.
	 */
	private void showOptionDialog(int arrayId,int orderId,int orderCurrentValue) {
        ToastUtils.cancelToast();
        ensurePortraitDialog();
        portraitDialog.show();
		String[] items =  getResources().getStringArray(arrayId);
        portraitDialog.showItemsWithSelection(items,orderId,orderCurrentValue);
	}

	/**
	 * Creates the dialog once, on first use, and reuses it for every option row, so the listener
	 * is registered a single time.
	 */
	private void ensurePortraitDialog(){
        if (portraitDialog == null) {
            portraitDialog = new PortraitSettingDialog(getActivity());
            portraitDialog.setOnValueChangeListener(portraitListener);
        }
	}

	/**
	 * For each order the cached device field is updated first, then the row text, then the request
	 * is sent, so a later refreshData shows the choice before the device replies.
	 */
	private void applySettingValue(int value,int orderId) {
		switch (orderId) {
			case 40967:
                CCGlobal.device.setWhite_balance(value);
                setArrayItemValue(whiteBalanceItem,R.array.array_setting_recorder_white_balance, value);
                sendSetCommand(orderId, value);
                break;
            case 40969:
                CCGlobal.device.setExposure(value);
                setArrayItemValue(framesExposureItem, R.array.array_setting_recorder_exposure, value);
                sendSetCommand(orderId, value);
                break;
            case 40989:
                CCGlobal.device.setWatermark(value);
                setArrayItemValue(watermarkItem, R.array.array_setting_water_mark, value);
                sendSetCommand(orderId, value);
                break;
            case 41092:
                CCGlobal.device.setVolume(value);
                setArrayItemValue(volumeItem, R.array.array_setting_recorder_volume, value);
                sendSetCommand(orderId, value);
                break;
            case 41094:
                boolean hasGsensor = CCGlobal.device.getOnly_gsensor_warkup() > 0;
                // The row takes the option index as chosen, while the cache and the request take
                // the converted device mode, for example index 1 is stored and sent as 0.
                updateWarkupSensitivity(hasGsensor, value);

                int warkupMode = convertWarkupMode(value,true);
                CCGlobal.device.setWarkupMode(warkupMode);
                sendSetCommand(orderId, warkupMode);
                break;
            case 41120:
                // The row takes the option index; the device, the request and DevicePrefs take the
                // swapped value, for example option 1 is saved and sent as 2.
                setArrayItemValue(gpsTipsModeItem, R.array.array_setting_gps_tips_mode, value);
                int vCode = convertGpsTipsMode(value);
                CCGlobal.device.setGps_tips_mode(vCode);
                sendSetCommand(orderId, vCode);
                DevicePrefs.setVcodeValue(TornerenApplication.getContext(),vCode);
                break;
        }
	}

	@Override
	public void onDeviceMessage(IOCtrlReturnMsg msg) {
		int ioType = msg.getIOCTRLType();
		// Replies are ignored while the page is hidden, detached or has no device data, so no row
		// or toast is touched then.
		if (!userVisible || !isAdded() || CCGlobal.device == null) {
			return;
		}
		switch (ioType) {

			// responses to the set requests sent from the option dialog
			case 40968:
            case 40970:
            case 40990:
            case 41093:
            case 41095:
            case 41121:
				// The response value is passed to showResultToast for every order sent by
				// applySettingValue; rows are not rolled back on failure.
				UNIOCtrlDefs.AW_cdr_cmd_resp resultResp  = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
				showResultToast(resultResp.value);
				break;

			// reboot response
			case 41089:

                UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
				// A zero value confirms the reboot request sent by showRebootDialog; other values
				// show nothing.
				if (resp.value == 0) {
					ToastUtils.showToast(R.string.toast_setting_device_reboot,true);
				}
				break;
			// debug mode response
			case 41091:
                    UNIOCtrlDefs.AW_cdr_cmd_resp debugResp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                    // On success the cached debug mode is replaced by CCGlobal.getOppValue of the
                    // current value, since the toggle already shows the new state.
                    if (debugResp.value == 0) {
						int debug = CCGlobal.getOppValue(CCGlobal.device.getDebugMode());
						CCGlobal.device.setDebugMode(debug);
					} else {
                        // On failure the toggle is set back from the cached debug mode with the
                        // listener detached, so the rollback does not send another request.
                        debugModeItem.setToggleBtnCheckedListener(null);
                        debugModeItem.setToggleChecked(CCGlobal.device.getDebugMode() <= 0 ? false : true);
                        debugModeItem.setToggleBtnCheckedListener(debugListener);
					}
                    showResultToast(debugResp.value);
                    break;

			// net config response
			case 41013:
                // Refreshes the rows from the reply fields rather than from CCGlobal.device,
                // except the safety config version and the debug state, which still come from the
                // cache.
                UNIOCtrlDefs.AW_cdr_net_config_cdr config = new UNIOCtrlDefs.AW_cdr_net_config_cdr(msg.getData());
				if (config != null) {
                    debugModeItem.setToggleBtnCheckedListener(null);


                    // Same device-to-index conversion as refreshData, for example a reported
                    // warkup of 1 shows option 2.
                    int warkupMode = convertWarkupMode(config.warkup, false);
                    updateWarkupSensitivity(CCGlobal.device.getOnly_gsensor_warkup() > 0, warkupMode);

                    setArrayItemValue(powerOffModeItem, R.array.array_setting_shutdown_mode, config.showDownMode);
					setArrayItemValue(framesExposureItem, R.array.array_setting_recorder_exposure, config.exposure);
                    setArrayItemValue(whiteBalanceItem, R.array.array_setting_recorder_white_balance, config.white_balance);
                    setArrayItemValue(watermarkItem, R.array.array_setting_water_mark, config.watermark);
                    updateSafetyItem(CCGlobal.device.getConfig_version(), config.smart_detect);
                    setArrayItemValue(volumeItem, R.array.array_setting_recorder_volume, config.volume);
                    debugModeItem.setToggleChecked(CCGlobal.device.getDebugMode() <= 0 ? false : true);
                    debugModeItem.setToggleBtnCheckedListener(debugListener);

                    updateGpsItems(config.support_edog);
                }
				break;
		}
	}
	private void showRebootDialog(){
        ToastUtils.cancelToast();
		// No dialog is built for a missing or finishing activity, which would have no window to
		// show in.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// The dialog is reused; its text and listeners are set again on each show.
		if (rebootDialog == null) {
			rebootDialog = new ConfirmDialog(getContext());
		}
        rebootDialog.show();
        rebootDialog.setContentText(R.string.setting_device_reboot_tips);
        rebootDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
                // reboot request
                sendSetCommand(41088, 0);
            }
        });
        rebootDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rebootDialog.dismiss();
            }
        });
	}

    /**
     * Follows the same reuse and guard steps as showRebootDialog, but confirming runs resetDevice
     * instead of sending a request directly.
     */
    private void showResetDialog() {
        ToastUtils.cancelToast();
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (resetDialog == null) {
			resetDialog = new ConfirmDialog(getActivity());
		}
        resetDialog.show();
        resetDialog.setContentText(R.string.setting_sure_reset_device);
        resetDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
                resetDevice();
            }
        });
        resetDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
            }
        });
	}

	/**
	 * The reset is treated as done after a fixed delay instead of on a device reply, so completion
	 * depends only on MSG_RESET_DEVICE reaching onMessage.
	 */
	private void resetDevice() {
        ToastUtils.cancelToast();
		if (loadingDialog == null) {
			loadingDialog = new ConfirmLoadingDialog(getActivity());
		}
		// Not cancelable so the user cannot close the wait while the reset timer runs.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
        loadingDialog.setContentText(R.string.reseting_device);
		// factory reset request
		sendSetCommand(41044, 1);
		handler.sendEmptyMessageDelayed(MSG_RESET_DEVICE, RESET_DEVICE_TIME);
	}
	

	/**
	 * Checks both null and showing, so it can run even if the loading dialog was never created or
	 * was already closed.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	/**
	 * Stores CCGlobal.DEFAULT_WIFI_PWD in DevicePrefs so the phone matches the device's password
	 * after reset, then tells the user to restart the app.
	 */
	private void onResetFinished() {

		DevicePrefs.setWifiPassword(getContext(),CCGlobal.DEFAULT_WIFI_PWD);
		ToastUtils.showToast(R.string.toast_reseting_success_restart_app,true);

	}

}
