package com.torneren.V3.car.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torneren.V3.car.BaseFragment;
import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.DevicePrefs;
import com.torneren.V3.car.R;
import com.torneren.V3.car.RecorderPrefs;
import com.torneren.V3.car.WifiHelper;
import com.torneren.V3.car.dialog.TipsWithCheckDialog;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.media.down.MediaFileLoader;
import com.torneren.V3.car.model.OBDWatermarkEntity;
import com.torneren.V3.car.model.OBDWatermarkEntity.CDRObdObject;
import com.torneren.V3.car.more.setting.MoreSettingActivity;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.ToastUtils;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.model.X1Device;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_cmd_resp;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_net_config_cdr;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_set_cmd;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_set_time;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_state_notify;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_states;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_tf_capacity;
import com.meltelin.un.tool.util.UNIOCtrlDefs.LanSearchInfo;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;
import com.meltelin.un.tool.video.UNVideoViewHelper;
import com.meltelin.un.tool.video.UNVideoViewHelper.UNVideoViewListener;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

public class RecorderFragment extends BaseFragment implements OnClickListener, UNVideoViewListener {

    private static final String TAG = "RecorderShowFragment";

    private static final int MSG_START_VIDEO_STREAM = 0;
    private static final int MSG_STOP_VIDEO_STREAM = 1;
    private static final int MSG_SEND_IOCTRLMSG = 4;
    private static final int MSG_DEVICE_MESSAGE = 5;
    private static final int MSG_DISCONNECT_TIMEOUT = 6;
    private static final int MSG_SEARCH_DEVICE = 7;
    private static final int MSG_OPERATION_DELAY = 8;
    private static final int MSG_LOAD_MEDIA_LIST = 16;
    private static final int MSG_VIDEO_SHOW = 100;
    private static final int MSG_CONNECT_TIMEOUT = 200;

    private TornerenHeadView headView;
    private RelativeLayout videoParentView;
    private UNVideoViewHelper videoViewHelper;
    private RecorderConnetView connectView;
    private RecorderVideoOptView videoOptView;
    public static boolean videoShowing = false;
    public static boolean recording = false;

    private ImageButton soundSwitchButton;
    private ImageButton captureButton;
    private ImageButton recordButton;
    
    private WifiHelper wifiHelper;
    
    private Context context;
    
    private OBDWatermarkEntity obdWatermark;
    private boolean deviceConnected = false;

    private int searchCount = 0;
    private final int maxSearchCount = 3;

    private boolean streamStarting = false;
    private boolean streamStopping = false;
    
    private RecorderAdasDialog adasDialog;
    private TipsWithCheckDialog tipsDialog;

    private void updateWifiStatus() {
        String wifiSSid = wifiHelper.getCurrentSsid();
        if (!Strings.isNullOrEmpty(wifiSSid)) {
            connectView.setCurrentWifi(wifiSSid);
        } else {
            connectView.setCurrentWifi(R.string.torneren_disconnect_wifi);
        }
    }

    public static RecorderFragment newInstance() {
        return new RecorderFragment();
    }

    public RecorderFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiHelper = WifiHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recorder_show, container, false);
        headView = ViewUtil.findView(rootView, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        headView.setRightDetailVisible(View.INVISIBLE);
        headView.setLeftDetailVisible(View.INVISIBLE);
        headView.setLeftTextViewBg(R.drawable.inset_round_button_gray);
        videoParentView = ViewUtil.findView(rootView, R.id.video_parentview);
        connectView = ViewUtil.findView(rootView, R.id.recorder_connect_view);
        videoOptView = ViewUtil.findView(rootView, R.id.video_opt_view);
        soundSwitchButton = ViewUtil.findView(rootView, R.id.video_sound_switch);
        captureButton = ViewUtil.findView(rootView, R.id.video_por_capture);
        recordButton = ViewUtil.findView(rootView, R.id.video_por_record);
        soundSwitchButton.setOnClickListener(this);
        soundSwitchButton.setImageLevel(1);
        recordButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);

        videoOptView.setViewsClickListener(this);
        connectView.setViewsClickListener(this);

        updateWifiStatus();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getContext();
        refreshConnection();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userVisible) {
            setUserVisibleHint(false);
            userVisible = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (videoViewHelper != null) {
            videoViewHelper.setVideoViewListener(null);
        }
    }

    public void showDisconnectedView() {
        connectView.setVisibility(View.VISIBLE);
        connectView.showDisconnected();
        updateWifiStatus();
    }

    private void setRecordingViewVisible(boolean visible) {
        if (videoOptView != null) {
            videoOptView.setRecordingViewVisibility(visible);
        }
    }

    private void dismissAdasDialog() {
        if (adasDialog != null && adasDialog.isShowing()) {
            adasDialog.dismiss();
        }
    }

    public void refreshConnection() {
        handler.removeMessages(MSG_SEARCH_DEVICE);
        if (CCGlobal.isOffLineMode) {
            videoShowing = false;
            streamStarting = false;
            streamStopping = false;
            if (wifiHelper.isWifiDeviceConnected()) {
                connectView.showConnecting();
                handler.sendEmptyMessageDelayed(MSG_SEARCH_DEVICE, 1000);
            } else {
                showDisconnectedView();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onPageShown();
        } else {
            onPageHidden();
        }

        if (isVisibleToUser && isAdded()) {
            updateWifiStatus();
            refreshConnection();
            videoOptView.setDigitalProbeViewVisibility(RecorderPrefs.isSpeedWaterMarkShown(context));
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    public void onPageShown() {
        if (!CCGlobal.isOffLineMode && deviceConnected) {
            handler.sendEmptyMessage(MSG_START_VIDEO_STREAM);
        }
    }

    public void onPageHidden() {
        if (!CCGlobal.isOffLineMode) {
            videoOptView.setAdasBaseLineVisibility(false);
            headView.setLeftStr(R.string.adas_regulate_title);

            handler.sendEmptyMessage(MSG_STOP_VIDEO_STREAM);
        }
    }

    @Override
    public void onDeviceMessage(IOCtrlReturnMsg msg) {
        Message message = handler.obtainMessage();
        message.what = MSG_DEVICE_MESSAGE;
        message.obj = msg;
        message.sendToTarget();
    }

    private void sendCdrCommand(int cmdId, long data){
        IOCtrlMessage ioCtrlMessage = new IOCtrlMessage(CCGlobal.deviceSid, cmdId,
                AW_cdr_set_cmd.combindContent(data), AW_cdr_set_cmd.getTotalSize());
        sendIoctrlMessage(ioCtrlMessage);
    }

    private void sendIoctrlMessage(IOCtrlMessage msg) {
        if (msg != null) {
            Message message = handler.obtainMessage();
            message.what = MSG_SEND_IOCTRLMSG;
            message.obj = msg;
            message.sendToTarget();
        }
    }

    private void startVideoStream() {
        handler.removeMessages(MSG_START_VIDEO_STREAM);
        handler.removeMessages(MSG_STOP_VIDEO_STREAM);
        if (!videoShowing && !streamStarting && !streamStopping) {
            if (connectView.getVisibility() == View.VISIBLE) {
                connectView.setWifiConnectTips(R.string.torneren_device_waiting_video);
            }
            streamStarting = true;
            UNTool.getInstance().sendVideoRotation(RecorderPrefs.isBackOffMirrorOpen(context) ? 4 : 0);
            UNTool.getInstance().sendStartVideoStream(videoViewHelper, CCGlobal.deviceSid);
            LogUtil.error(TAG + "--->sendStartVideoStream");

            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 10000);
        } else {
            if (streamStopping) {
                handler.sendEmptyMessageDelayed(MSG_START_VIDEO_STREAM, 1000);
            }
        }
    }

    public void stopVideoStream() {
        handler.removeMessages(MSG_START_VIDEO_STREAM);
        handler.removeMessages(MSG_STOP_VIDEO_STREAM);
        if (videoShowing) {
            if (CCGlobal.device == null) {
                handler.sendEmptyMessageDelayed(MSG_STOP_VIDEO_STREAM, 500);
            } else {
                videoShowing = false;
                streamStopping = true;
                UNTool.getInstance().sendStopVideoStream(CCGlobal.deviceSid);
                LogUtil.error(TAG + "--->sendStopVideoStream");
                sendWatermarkSwitch(0);
            }
        } else {
            if (streamStarting) {
                handler.sendEmptyMessageDelayed(MSG_STOP_VIDEO_STREAM, 1000);
            }
        }
    }

    private void updateSoundIcon(){
        if (CCGlobal.device != null) {
            int soundState = CCGlobal.device.getRecord_sound();
            if (soundState > 0) {
                soundSwitchButton.setImageResource(R.drawable.selector_video_sound_off);
            } else {
                soundSwitchButton.setImageResource(R.drawable.selector_video_sound_on);
            }
        }
    }

    private void handleIoctrlMsg(IOCtrlReturnMsg msg) {
        switch (msg.getIOCTRLType()) {
        case 12322: // 搜索到设备
            deviceConnected = true;
            handleLanSearchResult(msg);
            if (handler.hasMessages(MSG_SEARCH_DEVICE)) {
                handler.removeMessages(MSG_SEARCH_DEVICE);
            }
            break;
        case 12293:
            deviceConnected = false;
            searchCount = 0;
            showDisconnectedView();
            showToast(R.string.toast_app_device_low_version, false);
            break;
        case 12292:
            deviceConnected = false;
            searchCount = 0;
            showDisconnectedView();
            showToast(R.string.toast_app_device_mismatch, false);
            break;
        case 12291:
            deviceConnected = false;
            searchCount = 0;
            showDisconnectedView();
            showToast(R.string.toast_device_has_connet_phone, false);
            break;
        case 12289: // 设备已连接
            handleConnected(msg);
            break;
        case 12290:
            handleConnectTimeout(msg);
            break;
        case 842:
        case 8196:
            LogUtil.info(TAG + "--->AW_IOTYPE_USER_IPCAM_OFF_LINE");
            onDisconnected(true);
            handler.removeMessages(MSG_SEARCH_DEVICE);
            break;
        case 41013: // 设备配置
            applyNetConfig(new AW_cdr_net_config_cdr(msg.getData()));
            syncDeviceTime();
            break;
        case 40978:
            AW_cdr_cmd_resp cmdResp = new AW_cdr_cmd_resp(msg.getData());
            UNLog.debug_print(0, TAG, "NAT_CMD_SET_TIME_RESP result = " + cmdResp.value);
            break;
        case 841:
            LogUtil.info(TAG + "--->AW_IOTYPE_USER_IPCAM_TIMEOUT_RECONNECT_RESP");
            videoShowing = false;
            streamStarting = false;
            streamStopping = false;
            deviceConnected = false;

            if (videoViewHelper != null) {
                videoViewHelper.setVideoViewShow(false);
            }
            connectView.setVisibility(View.VISIBLE);
            updateWifiStatus();
            connectView.showConnecting();

            UNTool.getInstance().sendDisConnectDevice(CCGlobal.deviceSid);
            handler.sendEmptyMessageDelayed(MSG_SEARCH_DEVICE, 1000);
            break;
        case 41103:
            handleStatesInfo(new AW_cdr_states(msg.getData()));
            break;
        case 40974: // 静音切换结果
            if(new AW_cdr_cmd_resp(msg.getData()).value == 0){
                int mute = CCGlobal.device.getRecord_sound() > 0 ? 0 : 1;
                CCGlobal.device.setRecord_sound(mute);
                updateSoundIcon();
            }
            break;
        case 41019: // 录像切换结果
            AW_cdr_cmd_resp record_resp = new AW_cdr_cmd_resp(msg.getData());
            if(record_resp.value == 0){
                int value = CCGlobal.getOppValue(CCGlobal.device.getRecord_switch());
                CCGlobal.device.setRecord_switch(value);// 录像状态取反，服务端收到Yes后即表示录像状态取反
                updateRecordButton(value);
                if (value == 1) {
                    setRecordingViewVisible(true);
                } else {
                    setRecordingViewVisible(false);
                    sendCdrCommand(41002, 1);
                }
            }
            break;
        case 41065:
            setRecordingViewVisible(true);
            break;
        case 41066:
            setRecordingViewVisible(false);
            break;
        case 41015: // 切换摄像头结果
            AW_cdr_cmd_resp flip_resp = new AW_cdr_cmd_resp(msg.getData());
            if (flip_resp.value >= 0) {
                videoOptView.rotateChangeCameraIcon();
            } else {
                showToast(R.string.toast_tips_device_change_cam_fail, false);
            }
            break;
        case 41003: // TF卡容量
            AW_cdr_tf_capacity tfCapacity = new AW_cdr_tf_capacity(msg.getData());
            CCGlobal.device.setRemain(tfCapacity.remain);
            CCGlobal.device.setTotal(tfCapacity.total);
            CCGlobal.device.setWarnSize(tfCapacity.warn);
            CCGlobal.device.setWonSize(tfCapacity.won);
            break;
        case 41058:
            if (msg.getData() != null && RecorderPrefs.isWifiAutoDownload(context)) {
                try {
                    String lockedFile = new String(msg.getData(), "utf-8").trim();
                    if (!Strings.isNullOrEmpty(lockedFile)) {
                        lockedFile = lockedFile.replace("\u0000", "");
                        String[] fileItems = lockedFile.split(";");
                        if (fileItems != null && fileItems.length >= 1) {
                            X1File file = new X1File(fileItems[0]);
                            file.setUrl(CarConstants.SERVER_URL + fileItems[0]);
                            if (fileItems.length > 2) {
                                file.setThumbUrl(CarConstants.SERVER_URL + fileItems[2]);
                            }

                            MediaDownloadManager.getInstance().addFile(file);
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            break;
        case 41057:
            if (CCGlobal.device != null && CCGlobal.device.getTotal() > 0) {
                ToastUtils.show(R.string.toast_short_begin_resp, true);
            }
            break;
        case 41069: // TF卡插拔
            // 服务返回0为卸载
            AW_cdr_cmd_resp card_resp = new AW_cdr_cmd_resp(msg.getData());
            if (card_resp.value == 0) {
                resetStorageState();
                showToast(R.string.toast_tfcard_removed, false);
            } else {
                sendCdrCommand(41002, 1);
                showToast(R.string.toast_tfcard_inserted, true);
            }
            break;
        case 41072:
            onDisconnected(false);
            showToast(R.string.toast_device_power_off_soon, false);
            break;
        case 41071:
            LogUtil.error("UNIOCtrlDefs.NAT_CMD_DELETE_DATAFILE_RESP");
            break;
        case 41076: // OBD数据
            if (userVisible) {
                try {
                    List<CDRObdObject> cdrInfoList = JSONObject.parseArray(new String(msg.getData(),
                            "UTF-8"), CDRObdObject.class);
                    showObdWatermark(cdrInfoList);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        case 41097:
            handleStateNotify(new AW_cdr_state_notify(msg.getData()));
            break;
        default:
            break;
        }
    }

    private void handleStateNotify(AW_cdr_state_notify stateNotify){
        if(stateNotify != null && CCGlobal.device != null){
            LogUtil.error("UNIOCtrlDefs.AW_cdr_state_notify--->type = " + stateNotify.enumType);
            switch (stateNotify.enumType){
                case STATE_NOTIFY_RECORD:
                    boolean visible = stateNotify.state > 0? true : false;
                    setRecordingViewVisible(visible);
                    updateRecordButton(stateNotify.state);
                    CCGlobal.device.setRecord_switch(stateNotify.state);
                    if(stateNotify.state <= 0){
                        sendCdrCommand(41002, 1);
                    }
                    break;
                case STATE_NOTIFY_MUTE:
                    CCGlobal.device.setRecord_sound(stateNotify.state);
                    updateSoundIcon();
                    break;
                case STATE_NOTIFY_OBD:
                    CCGlobal.device.setHave_obd(stateNotify.state);
                    break;
                case STATE_NOTIFY_BACKCAMERA:
                    CCGlobal.device.setHave_backcamera(stateNotify.state);
                    break;
                case STATE_NOTIFY_BATTERY:
                    CCGlobal.device.setBattery_percent(stateNotify.state);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleStatesInfo(AW_cdr_states cdr_states) {
        if (CCGlobal.device != null && cdr_states != null) {
            CCGlobal.device.setRecord_switch(cdr_states.record);
            CCGlobal.device.setRecord_sound(cdr_states.mute);
            CCGlobal.device.setHave_obd(cdr_states.obd);
            CCGlobal.device.setHave_backcamera(cdr_states.backcamera);
            CCGlobal.device.setBattery_percent(cdr_states.battery);
        }
    }

    private void handleLanSearchResult(IOCtrlReturnMsg msg) {
        String sid = "";
        String ip = "";
        LanSearchInfo info = new LanSearchInfo(msg.getData(), 0);
        try {
            sid = new String(info.UID, "UTF-8").trim();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        if (!Strings.isNullOrEmpty(sid)) {

            try {
                ip = new String(info.IP, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String ssid = wifiHelper.getCurrentSsid();
            CCGlobal.device = new X1Device(ssid);
            CCGlobal.device.setUid(sid);
            CCGlobal.device.setIp(ip);
            CCGlobal.device.setState(0);

            connectDevice(CCGlobal.device);
        }
    }

    private void connectDevice(X1Device device) {
        handler.removeMessages(MSG_LOAD_MEDIA_LIST);
        handler.removeMessages(MSG_OPERATION_DELAY);
        if (device != null) {
            UNTool.getInstance().sendDisConnectDevice(CCGlobal.deviceSid);
            UNTool.getInstance().sendConnectDevice(device.getUid(), device.getPassword());
        }
    }

    private void handleConnected(IOCtrlReturnMsg msg) {
        if (CCGlobal.device != null) {
            CCGlobal.deviceSid = msg.getSid();
            CCGlobal.device.setSid(msg.getSid());
            CCGlobal.device.setState(2);
        }

        CCGlobal.isOffLineMode = false;
        CCGlobal.isInitDevice = true;

        CCGlobal.sendConnectState(1);
        requestDeviceConfig();

        if (videoViewHelper == null) {
            videoViewHelper = new UNVideoViewHelper(context, videoParentView);
        }

        videoViewHelper.setVideoViewListener(this);
        if (userVisible) {
            handler.sendEmptyMessage(MSG_START_VIDEO_STREAM);
        }

        handler.sendEmptyMessageDelayed(MSG_LOAD_MEDIA_LIST, 30000);
    }

    private void handleConnectTimeout(IOCtrlReturnMsg msg) {
        CCGlobal.device = null;
        deviceConnected = false;
        searchCount = 0;
        showDisconnectedView();
        ToastUtils.show(R.string.toast_device_connect_overtime, false);
    }

    public void requestDeviceConfig() {
        sendIoctrlMessage(new IOCtrlMessage(CCGlobal.deviceSid,
                41012, null, 0));
    }

    private void applyNetConfig(AW_cdr_net_config_cdr netConfig) {
        CCGlobal.device.setRecord_quality(netConfig.record_quality);
        CCGlobal.device.setRecord_duration(netConfig.record_duration);
        CCGlobal.device.setPhoto_quality(netConfig.photo_quality);
        CCGlobal.device.setWhite_balance(netConfig.white_balance);
        CCGlobal.device.setExposure(netConfig.exposure);
        CCGlobal.device.setBoot_record(netConfig.boot_record);
        CCGlobal.device.setDev_type(netConfig.dev_type);
        CCGlobal.device.setLanguage(netConfig.language);
        CCGlobal.device.setWatermark(netConfig.watermark);

        CCGlobal.device.setRecord_switch(netConfig.record_switch);
        CCGlobal.device.setRecord_sound(netConfig.mute);
        CCGlobal.device.setSmartDetect(netConfig.smart_detect);
        CCGlobal.device.setgSensor_sensitivity(netConfig.impact_sensitivity);
        CCGlobal.device.setCrash_sensitivity(netConfig.frontcar_crash_sensitivity);
        CCGlobal.device.setShort_record(netConfig.shotRecord);
        CCGlobal.device.setShutdownMode(netConfig.showDownMode);
        CCGlobal.device.setDebugMode(netConfig.debug_mode);
        CCGlobal.device.setVolume(netConfig.volume);
        CCGlobal.device.setWarkupMode(netConfig.warkup);

        CCGlobal.device.setSupport_obd(netConfig.support_obd);
        CCGlobal.device.setSupport_backcamera(netConfig.support_backcamera);
        CCGlobal.device.setSupport_adas(netConfig.support_adas);
        CCGlobal.device.setOnly_gsensor_warkup(netConfig.only_gsensor_warkup);
        CCGlobal.device.setHave_battery(netConfig.support_battery);
        CCGlobal.device.setSupport_gps(netConfig.support_gps);
        CCGlobal.device.setSupport_edog(netConfig.support_edog);
        CCGlobal.device.setSupport_private_obd(netConfig.support_private_obd);

        // ADAS
        CCGlobal.device.setConfig_version(netConfig.config_version);
        CCGlobal.device.setAdas_fcw_switch(netConfig.adas_fcw_switch);
        CCGlobal.device.setAdas_fcw_sensitivity(netConfig.adas_fcw_sensitivity);
        CCGlobal.device.setAdas_fcw_speed(netConfig.adas_fcw_speed);
        CCGlobal.device.setAdas_ldw_switch(netConfig.adas_ldw_switch);
        CCGlobal.device.setAdas_ldw_sensitivity(netConfig.adas_ldw_sensitivity);
        CCGlobal.device.setAdas_tips_mode(netConfig.adas_tips_mode);
        // GPS configversion
        CCGlobal.device.setGps_data_version(netConfig.gps_data_version);
        // GPS tips mode
        CCGlobal.device.setGps_tips_mode(netConfig.gps_tips_mode);

        String fwVersion = "";
        String buildTime = "";
        String manufacturer = "";
        String otaVersion = "";
        String wifiPwd = "";
        String sn = "";
        String mac = "";
        String cpuid = "";
        String obdVersion = "";
        String productVsn = "";
        String adasUrl = "";
        try {
            fwVersion = new String(netConfig.firmware_version, "UTF-8").trim();
            buildTime = new String(netConfig.buildTime, "UTF-8").trim();
            manufacturer = new String(netConfig.manufacturer, "UTF-8").trim();
            otaVersion = new String(netConfig.otaVersion, "UTF-8").trim();
            wifiPwd = new String(netConfig.wifiPsd, "UTF-8").trim();
            sn = new String(netConfig.productSN, "UTF-8").trim();
            mac = new String(netConfig.productMAC, "UTF-8").trim();
            cpuid = new String(netConfig.productCPUID, "UTF-8").trim();
            productVsn = new String(netConfig.product_vsn, "UTF-8").trim();
            obdVersion = new String(netConfig.obd_version, "UTF-8").trim();
            adasUrl = new String(netConfig.adas_url, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        CCGlobal.device.setFirmware_version(fwVersion);
        CCGlobal.device.setBuildTime(buildTime);
        CCGlobal.device.setManufacturer(manufacturer);
        CCGlobal.device.setOtaVersion(otaVersion);
        CCGlobal.device.setSsidpwd(wifiPwd);
        CCGlobal.device.setDevSN(sn);
        CCGlobal.device.setDevMAC(mac);
        CCGlobal.device.setDevCPUID(cpuid);
        CCGlobal.device.setObd_version(obdVersion);

        DevicePrefs.setSnCode(context, sn);
        DevicePrefs.setMacAddress(context, mac);
        DevicePrefs.setCpuId(context, cpuid);
        DevicePrefs.setOtaVersion(context, otaVersion);
        DevicePrefs.setProductIdVcode(context, productVsn);
        DevicePrefs.setAdasUrl(context, adasUrl);

        updateRecordButton(CCGlobal.device.getRecord_switch());
        updateSoundIcon();

        captureButton.setImageResource(R.drawable.selector_take_photo);

        sendCdrCommand(41002, 1);

        if (CCGlobal.device.getRecord_switch() > 0) {
            setRecordingViewVisible(true);
        } else {
            setRecordingViewVisible(false);
        }

        DevicePrefs.setWifiSsid(context, CCGlobal.device.getSsid());
        DevicePrefs.setWifiPassword(context, wifiPwd);
        FacturerVersionHelper.saveFacturerVersion(context, manufacturer, otaVersion, buildTime,
                netConfig.gps_data_version, obdVersion);

        sendIoctrlMessage(new IOCtrlMessage(CCGlobal.deviceSid,
                41102, null, 0));

        applyGpsTipsMode(productVsn);
    }

    private void applyGpsTipsMode(String productVsn) {
        // 固件端提示模式小于0时，使用本地保存的设置
        if (CCGlobal.device.getGps_tips_mode() < 0) {
            int gpsTipMode = DevicePrefs.getIntByKey(context, productVsn);
            CCGlobal.device.setGps_tips_mode(gpsTipMode);
        }
    }

    private void resetStorageState() {
        if (CCGlobal.device != null) {
            CCGlobal.device.setRemain(0);
            CCGlobal.device.setTotal(0);
            CCGlobal.device.setWonSize(0);
            CCGlobal.device.setWarnSize(0);
            CCGlobal.device.setRecord_switch(0);
        }
        updateRecordButton(0);
        setRecordingViewVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.video_sound_switch:
            toggleSound();
            break;
        case R.id.video_por_capture:
            takePhoto();
            break;
        case R.id.video_por_record:
            toggleRecord();
            break;
        case R.id.head_left_tv:
            toggleAdasLine();
            break;
        case R.id.head_right_button:
            openActivity(MoreSettingActivity.class);
            break;
        case R.id.current_connect_wifi:
            ScreenUtils.openWifiSettings(context);
            break;
        case R.id.wifi_connect_btn:
            if (wifiHelper.isWifiDeviceConnected()) {
                if (connectView.isConnecting()) {
                    showDisconnectedView();
                } else {
                    refreshConnection();
                }
            } else {
                String wifiSSid = wifiHelper.getCurrentSsid();
                showToast(Strings.isNullOrEmpty(wifiSSid) ? R.string.toast_wifi_not_connect
                        : R.string.toast_wifi_unavailable, false);
                ScreenUtils.openWifiSettings(context);
            }
            break;
        case R.id.video_hud_enter:
            openActivity(HUDShowActivity.class);
            break;
        case R.id.video_change_camera:
            changeCamera();
            break;
        case R.id.video_full_screen:
            openFullScreen();
            break;
        default:
            break;
        }
    }

    private void openFullScreen() {
        Intent intent = new Intent(getContext(), RecorderFullScreenActivity.class);
        intent.putExtra(RecorderFullScreenActivity.EXTRA_RECORDER_TYPE, RecorderFullScreenActivity.RECORDER_TYPE.SHOW_RECORDER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);

    }

    private void takePhoto() {
        if (isDeviceReady() && checkStorage() && CCGlobal.device != null) {
            sendCdrCommand(41056, 0);
        }
    }

    private void toggleSound() {
        if (isDeviceReady() && CCGlobal.device != null){
            int mute;
            if (CCGlobal.device.getRecord_sound() > 0) {
                mute = 0;
            } else {
                mute = 1;
            }
            sendCdrCommand(40973, mute);
        }
    }

    private boolean isDeviceReady() {
        boolean deviceReady = !CCGlobal.isOffLineMode && CCGlobal.isInitDevice && deviceConnected;
        if (!deviceReady) {
            showToast(R.string.toast_device_offline, false);
        }
        return deviceReady;
    }

    private void toggleRecord() {
        if (isDeviceReady() && checkStorage() && CCGlobal.device != null) {
            int value;
            if (CCGlobal.device.getRecord_switch() > 0) {
                value = 0;
            } else {
                value = 1;
            }
            sendCdrCommand(41018, value);
        }

    }

    private void updateRecordButton(int record) {
        if (recordButton != null) {
            if (record == 0) {
                recordButton.setImageResource(R.mipmap.icon_video_start);
                recording = false;
            } else {
                recordButton.setImageResource(R.mipmap.icon_video_stop);
                recording = true;
            }
        }
    }

    private boolean checkStorage() {
        boolean allowRecord = true;
        int messageResId = R.string.toast_dev_has_no_card;
        if (CCGlobal.device == null) {
            allowRecord = false;
        } else if (CCGlobal.device.getTotal() <= 0) {
            allowRecord = false;
        } else if (CCGlobal.device.getRemain() <= 10) {
            allowRecord = false;
            messageResId = R.string.toast_dev_storage_limit;
        }

        if (!allowRecord) {
            showToast(messageResId, false);
        }
        return allowRecord;
    }

    private void showToast(int resId, boolean longToast) {
        ToastUtils.show(resId, longToast);
    }

    private void changeCamera() {
        if (isDeviceReady()) {
            sendIoctrlMessage(new IOCtrlMessage(CCGlobal.deviceSid, 
                    41014, null, 0));
        }
    }
    
    private void sendWatermarkSwitch(int value){
        if(CCGlobal.device != null && RecorderPrefs.isSpeedWaterMarkShown(context)){
            sendCdrCommand(41074, value);
        }
    }

    private void showObdWatermark(List<CDRObdObject> cdrList) {
        if (obdWatermark == null) {
            obdWatermark = new OBDWatermarkEntity();
        }
        if (videoOptView != null) {
            OBDWatermarkEntity.createOBDEntity(cdrList, obdWatermark);
            videoOptView.setSpeedValues(obdWatermark.DS,obdWatermark.ES);
        }
    }

    private void toggleAdasLine() {
        if (videoOptView.isAdasBaseLineVisible()) {
            videoOptView.setAdasBaseLineVisibility(false);
            headView.setLeftStr(R.string.adas_regulate_title);
        } else {
            videoOptView.setAdasBaseLineVisibility(true);
            headView.setLeftStr(R.string.adas_regulate_cancel);
            adasDialog = new RecorderAdasDialog(context);
            adasDialog.show();
        }
    }

    private void showTipsIfNeeded() {
        if(TipsWithCheckDialog.shown == false && !RecorderPrefs.isResolutionDialogShown(context)){
            if(tipsDialog == null){
                tipsDialog = new TipsWithCheckDialog(context);
            }
            tipsDialog.show();
        }
    }

    private void syncDeviceTime(){
        Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int m = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        byte[] content = AW_cdr_set_time.combindContent(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1),//需要修正月份
            cal.get(Calendar.DAY_OF_MONTH),
            h,m,s);
        IOCtrlMessage ioCtrlMessage = new IOCtrlMessage(CCGlobal.deviceSid, 40977, content, AW_cdr_set_time.getTotalSize());
        sendIoctrlMessage(ioCtrlMessage);
    }

    private void stopRecordingState() {
        if (CCGlobal.device != null) {
            if (recording) {
                CCGlobal.device.setRecord_switch(0);
                updateRecordButton(0);
                setRecordingViewVisible(false);
            }
            stopVideoStream();
        }
    }

    public void onDisconnected(boolean isShowToast) {
        if(isShowToast){
            showToast(R.string.toast_device_disconnect, false);
        }
        stopRecordingState();

        headView.setCenterStr(R.string.aidirve_device_connect_title);
        headView.setRightDetailVisible(View.INVISIBLE);
        headView.setLeftDetailVisible(View.INVISIBLE);

        videoParentView.setVisibility(View.GONE);

        videoOptView.setSpeedValues(0f,0f);
        videoOptView.setVisibility(View.INVISIBLE);
        setRecordingViewVisible(false);

        dismissAdasDialog();
        showDisconnectedView();

        searchCount = 0;
        obdWatermark = null;
        deviceConnected = false;
        CCGlobal.isOffLineMode = true;
        CCGlobal.isInitDevice = false;
        videoShowing = false;
        streamStarting = false;
        streamStopping = false;
        recording = false;

        if (videoViewHelper != null) {
            videoViewHelper.setVideoViewShow(false);
            videoViewHelper.setVideoViewListener(null);
        }
        recordButton.setImageResource(R.mipmap.icon_video_start);

        soundSwitchButton.setImageResource(R.mipmap.icon_video_sound_on_pressed);
        captureButton.setImageResource(R.mipmap.icon_video_take_photo_pressed);

        MediaDownloadManager.getInstance().cancelAll();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_START_VIDEO_STREAM:
                startVideoStream();
                break;
            case MSG_STOP_VIDEO_STREAM:
                stopVideoStream();
                break;
            case MSG_DEVICE_MESSAGE:
                handleIoctrlMsg((IOCtrlReturnMsg) msg.obj);
                break;
            case MSG_SEND_IOCTRLMSG:
                UNTool.getInstance().sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                break;
            case MSG_CONNECT_TIMEOUT:
                onDisconnected(false);

                connectView.showTimeout();
                break;
            case MSG_SEARCH_DEVICE:
                if (!deviceConnected) {
                    searchCount++;
                    LogUtil.error("mSearchDeviceCount--->" + searchCount);
                    if (searchCount > maxSearchCount) {
                        handler.removeMessages(MSG_OPERATION_DELAY);
                        handler.sendEmptyMessage(MSG_DISCONNECT_TIMEOUT);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_OPERATION_DELAY, 2500);
                        UNTool.getInstance().sendSearchDevice();
                    }
                }
                break;
            case MSG_DISCONNECT_TIMEOUT:
                searchCount = 0;
                showDisconnectedView();
                CCGlobal.isOffLineMode = true;

                ToastUtils.show(R.string.toast_device_connect_overtime, false);
                break;
            case MSG_OPERATION_DELAY:
                if (handler.hasMessages(MSG_OPERATION_DELAY)) {
                    handler.removeMessages(MSG_OPERATION_DELAY);
                }

                if (!deviceConnected) {
                    handler.sendEmptyMessage(MSG_SEARCH_DEVICE);
                }
                break;
            case MSG_LOAD_MEDIA_LIST:
                if (RecorderPrefs.isWifiAutoDownload(context)) {
                    MediaFileLoader.getInstance().startLoad(1);
                }
                break;
            case MSG_VIDEO_SHOW:
                headView.setCenterStr(R.string.torneren_tab_recorder);
                headView.setRightDetailVisible(View.VISIBLE);
                connectView.setVisibility(View.GONE);

                videoOptView.setVisibility(View.VISIBLE);
                videoParentView.setVisibility(View.VISIBLE);
                if (CCGlobal.device != null) {
                    if (CCGlobal.device.getSupport_backcamera() <= 0) {
                        // 不支持后摄像头时隐藏摄像头切换
                        videoOptView.setChangeCameraVisibility(false);
                    }
                    if (CCGlobal.device.getSupport_adas() > 0) {
                        headView.setLeftDetailVisible(View.VISIBLE);
                    } else {
                        headView.setLeftDetailVisible(View.INVISIBLE);
                    }
                    if (RecorderPrefs.isSpeedWaterMarkShown(context)) {
                        videoOptView.setDigitalProbeViewVisibility(true);
                    }
                }

                showTipsIfNeeded();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void videoViewShow() {
        LogUtil.error("videoViewShow");
        if (!CCGlobal.isOffLineMode) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            handler.sendEmptyMessage(MSG_VIDEO_SHOW);
            videoShowing = true;
            streamStarting = false;
            sendWatermarkSwitch(1);
        }
    }

    @Override
    public void videoViewEnd() {
        videoShowing = false;
        streamStarting = false;
        streamStopping = false;
    }

    @Override
    public void videoViewShowing() {
        streamStarting = false;
    }

    @Override
    public void videoViewShotCutEnd() {

    }

}
