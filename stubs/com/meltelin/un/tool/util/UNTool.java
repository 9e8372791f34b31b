package com.meltelin.un.tool.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_cmd_resp;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_net_config_cdr;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_set_cmd;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_set_time;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_state_notify;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_states;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_tf_capacity;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_wifi_setting;
import com.meltelin.un.tool.util.UNIOCtrlDefs.LanSearchInfo;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_handle_file;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the camera SDK's session object, and with it the stand-in camera. Every event and
 * reply goes to the one listener on the main thread, through the main Looper; so do the camera's
 * timed sends. A request gets the reply type request + 1. The camera keeps its settings and
 * states and changes them on request; its card is CardServer's folder. The public methods after
 * the SDK calls make the camera send what it would send on its own (reverse gear, card out/in,
 * power-off, state change, off line). It answers a LAN search as UID on 127.0.0.1 and never
 * reaches another address.
 */
public class UNTool {

    public interface UNToolCallbackListener {
        void handleUNToolCallback(IOCtrlReturnMsg obj);
    }

    private static final String TAG = "UNTool";
    private static final String UID = "STANDIN-CDR-0001";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long REPLY_DELAY = 50;
    private static final long SESSION_DELAY = 300;
    private static final long DATA_PERIOD = 1000;
    private static final long OBD_ITEM_PERIOD = 200;

    /** Request types that only set one value: type, value at power-on. */
    private static final int[][] SETTINGS = {
            {40967, 0},  // white balance
            {40969, 1},  // exposure
            {40973, 0},  // mute
            {40981, 0},  // smart detect
            {40989, 1},  // watermark
            {41018, 1},  // recording
            {41022, 1},  // app in the foreground
            {41086, 0},  // shutdown mode
            {41090, 0},  // debug mode
            {41092, 1},  // volume
            {41094, 0},  // wake-up sensitivity
            {41100, 3},  // wake-up value (debug screen)
            {41104, 1},  // FCW switch
            {41106, 1},  // FCW sensitivity
            {41108, 60}, // FCW speed
            {41110, 1},  // LDW switch
            {41112, 1},  // LDW sensitivity
            {41114, 0},  // LDW tips mode
            {41120, 1}}; // GPS tips mode

    private static UNTool instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
    private UNToolCallbackListener listener;
    private int sid;
    private int lastSid;
    private long powerOnTime;
    private long clockOffset;
    private String wifiPassword;
    private int camera;
    private int rotation;
    private int haveObd = 1;
    private int haveBackcamera = 1;
    private int battery = 100;
    private UNVideoViewHelper streamHelper;
    private int dataMode;
    private int dataTick;
    private List<String> checkItems;
    private int checkIndex;
    private String faultCodes = "NULL";

    public static synchronized UNTool getInstance() {
        if (instance == null) {
            instance = new UNTool();
        }
        return instance;
    }

    private UNTool() {
        factoryReset();
    }

    private void factoryReset() {
        for (int[] setting : SETTINGS) {
            settings.put(setting[0], setting[1]);
        }
        wifiPassword = "12345678";
    }

    public void initTool(Context context) {
        if (powerOnTime == 0) {
            powerOnTime = SystemClock.elapsedRealtime();
        }
        CardServer.start();
    }

    public void setCallbackListener(UNToolCallbackListener listener) {
        this.listener = listener;
    }

    public void sendSearchDevice() {
        LanSearchInfo info = new LanSearchInfo(UID.getBytes(UTF8), "127.0.0.1".getBytes(UTF8));
        send(12322, info.toBytes(), SESSION_DELAY);
    }

    public void sendConnectDevice(String uid, String password) {
        if (UID.equals(uid)) {
            sid = ++lastSid;
            send(12289, null, SESSION_DELAY);
        } else {
            send(12290, null, SESSION_DELAY);
        }
    }

    public void sendDisConnectDevice(int sid) {
        if (sid != 0 && sid == this.sid) {
            endSession();
        }
    }

    /** The app goes to the background: the camera keeps its session for the app's return. */
    public void unBindUNService(Context context) {
    }

    public void stopUNService(Context context) {
    }

    public void stopUNServiceResp(Context context) {
        endSession();
    }

    public void sendVideoRotation(int rotation) {
        this.rotation = rotation;
    }

    public void sendStartVideoStream(final UNVideoViewHelper helper, int sid) {
        if (sid == 0 || sid != this.sid) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UNTool.this.sid == 0) {
                    return;
                }
                if (streamHelper != null && streamHelper != helper) {
                    streamHelper.onStreamEnded();
                }
                streamHelper = helper;
                helper.onStreamStarted("Stand-in camera: " + (camera == 0 ? "front" : "rear")
                        + (rotation == 4 ? ", mirrored" : ""));
            }
        }, SESSION_DELAY);
    }

    public void sendStopVideoStream(int sid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                endStream();
            }
        });
    }

    public void sendIOCtrlMsg(IOCtrlMessage msg) {
        int type = msg.getIOCTRLType();
        if (sid == 0 || msg.getSid() != sid) {
            UNLog.debug_print(2, TAG, "no session, dropped " + type);
            return;
        }
        UNLog.debug_print(0, TAG, "request " + type);
        int value = msg.getData() == null ? 0 : new AW_cdr_set_cmd(msg.getData()).value;
        if (settings.containsKey(type)) {
            settings.put(type, value);
            reply(type, 0);
            return;
        }
        switch (type) {
            case 40977:
                AW_cdr_set_time time = new AW_cdr_set_time(msg.getData());
                Calendar cal = Calendar.getInstance();
                cal.set(time.year, time.month - 1, time.day, time.hour, time.minute, time.second);
                clockOffset = cal.getTimeInMillis() - System.currentTimeMillis();
                reply(type, 0);
                break;
            case 40991:
                if (CardServer.inserted) {
                    CardServer.format();
                }
                reply(type, CardServer.inserted ? 0 : 1);
                break;
            case 41002:
                int[] mb = CardServer.capacity();
                AW_cdr_tf_capacity capacity = new AW_cdr_tf_capacity();
                capacity.remain = mb[0];
                capacity.total = mb[1];
                capacity.warn = mb[2];
                capacity.won = mb[3];
                send(41003, capacity.toBytes(), REPLY_DELAY);
                break;
            case 41004:
                String path = text(new AW_cdr_handle_file(msg.getData()).file);
                reply(type, CardServer.delete(path) ? 0 : 1);
                break;
            case 41009:
                AW_cdr_wifi_setting wifi = new AW_cdr_wifi_setting(msg.getData());
                boolean match = wifiPassword.equals(text(wifi.oldPwd));
                if (match) {
                    wifiPassword = text(wifi.newPwd);
                }
                reply(type, match ? 0 : 1);
                break;
            case 41012:
                send(41013, config().toBytes(), REPLY_DELAY);
                break;
            case 41014:
                camera = 1 - camera;
                reply(type, camera);
                break;
            case 41044:
                factoryReset();
                reply(type, 0);
                reboot();
                break;
            case 41056:
                if (!CardServer.inserted) {
                    reply(type, 1);
                    break;
                }
                try {
                    String files = CardServer.takePhoto(System.currentTimeMillis() + clockOffset);
                    reply(type, 0);
                    send(41058, files.getBytes(UTF8), REPLY_DELAY);
                } catch (IOException e) {
                    reply(type, 1);
                }
                break;
            case 41074:
                handler.removeCallbacks(dataSender);
                // No OBD fitted: the first field is -1 and no data follows.
                dataMode = haveObd > 0 ? value : 0;
                send(41075, ((haveObd > 0 ? "0," : "-1,") + value).getBytes(UTF8), REPLY_DELAY);
                if (dataMode == 1 || dataMode == 2) {
                    handler.postDelayed(dataSender, DATA_PERIOD);
                }
                break;
            case 41077:
                handler.removeCallbacks(checkSender);
                if (value == 1) {
                    // No OBD fitted: no items, the count is 0.
                    checkItems = haveObd > 0 ? loadCheckItems(!"NULL".equals(faultCodes)) : new ArrayList<String>();
                    checkIndex = 0;
                    send(41078, Packet.intToByteArray_Little(checkItems.size()), REPLY_DELAY);
                    handler.postDelayed(checkSender, OBD_ITEM_PERIOD);
                }
                break;
            case 41088:
                reply(type, 0);
                reboot();
                break;
            case 41098:
                reply(type, 0);
                powerOffSoon();
                break;
            case 41102:
                send(41103, states().toBytes(), REPLY_DELAY);
                break;
            default:
                UNLog.debug_print(2, TAG, "unknown request " + type);
                break;
        }
    }

    /** The car goes into (true) or out of (false) reverse gear. */
    public void reverseGear(boolean on) {
        event(41082, new AW_cdr_cmd_resp(on ? 1 : 0).toBytes());
    }

    /** The card is taken out (false) or put back (true). */
    public void cardInserted(boolean inserted) {
        CardServer.inserted = inserted;
        event(41069, new AW_cdr_cmd_resp(inserted ? 1 : 0).toBytes());
    }

    /** The camera is about to power off: it says so and the session ends. */
    public void powerOffSoon() {
        event(41072, null);
        endSession();
    }

    /** One of the camera's states changes by itself. */
    public void stateChanged(AW_cdr_state_notify.Type type, int state) {
        switch (type) {
            case STATE_NOTIFY_RECORD:
                settings.put(41018, state);
                break;
            case STATE_NOTIFY_MUTE:
                settings.put(40973, state);
                break;
            case STATE_NOTIFY_OBD:
                haveObd = state;
                if (state == 0) {
                    dataMode = 0;
                    handler.removeCallbacks(dataSender);
                }
                break;
            case STATE_NOTIFY_BACKCAMERA:
                haveBackcamera = state;
                break;
            case STATE_NOTIFY_BATTERY:
                battery = state;
                break;
        }
        event(41097, new AW_cdr_state_notify(type, state).toBytes());
    }

    /** The camera drops off the network: the app hears 842 and the session ends. */
    public void goOffLine() {
        event(842, null);
        endSession();
    }

    /** The car gets these fault codes ("P0101|P0300"): later checks end with them, and their first item is above its range. */
    public void carFaults(String codes) {
        faultCodes = codes;
    }

    private void reboot() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goOffLine();
            }
        }, DATA_PERIOD);
    }

    private void endSession() {
        sid = 0;
        dataMode = 0;
        handler.removeCallbacks(dataSender);
        handler.removeCallbacks(checkSender);
        handler.post(new Runnable() {
            @Override
            public void run() {
                endStream();
            }
        });
    }

    private void endStream() {
        if (streamHelper != null) {
            UNVideoViewHelper helper = streamHelper;
            streamHelper = null;
            helper.onStreamEnded();
        }
    }

    private void event(int type, byte[] data) {
        if (sid != 0) {
            send(type, data, REPLY_DELAY);
        }
    }

    private void reply(int requestType, int value) {
        send(requestType + 1, new AW_cdr_cmd_resp(value).toBytes(), REPLY_DELAY);
    }

    private void send(int type, byte[] data, long delay) {
        final IOCtrlReturnMsg msg = new IOCtrlReturnMsg(sid, type, data);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.handleUNToolCallback(msg);
                }
            }
        }, delay);
    }

    private static String text(byte[] field) {
        return new String(field, UTF8).trim();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(UTF8);
    }

    /** 41076 (JSON name/value) while 41074 is 1, 41116 (CSV for the HUD) while it is 2. */
    private final Runnable dataSender = new Runnable() {
        @Override
        public void run() {
            dataTick++;
            int speed = 40 + (dataTick * 7) % 40;
            int rpm = 1500 + (dataTick * 130) % 1500;
            if (dataMode == 1) {
                send(41076, bytes("[{\"name\":\"DS\",\"value\":\"" + speed + "\"},"
                        + "{\"name\":\"ES\",\"value\":\"" + rpm + "\"}]"), 0);
            } else {
                // [2] rpm, [3] speed, [6] coolant, [7] fuel, [9] range, [10] mileage, [16] drive time
                send(41116, bytes("0,0," + rpm + "," + speed + ",0,0,90,45,0,125,10230,0,0,0,0,0,"
                        + (3600 + dataTick)), 0);
            }
            handler.postDelayed(this, DATA_PERIOD);
        }
    };

    /** One 41079 item per step, then the end with the car's fault codes ("NULL": none). */
    private final Runnable checkSender = new Runnable() {
        @Override
        public void run() {
            if (checkIndex < checkItems.size()) {
                send(41079, bytes(checkItems.get(checkIndex++)), 0);
                handler.postDelayed(this, OBD_ITEM_PERIOD);
            } else {
                send(41079, bytes("{\"type\":\"errcode\",\"data\":\"" + faultCodes + "\"}"), 0);
            }
        }
    };

    /** Every item of the app's /assets/car_check.conf at the middle of its range (a faulty car: the first above it). */
    private static List<String> loadCheckItems(boolean faulty) {
        List<String> items = new ArrayList<String>();
        InputStream in = UNTool.class.getResourceAsStream("/assets/car_check.conf");
        if (in == null) {
            return items;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray array = JSON.parseObject(new String(out.toByteArray(), UTF8)).getJSONArray("items");
            for (int i = 0; array != null && i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONObject data = new JSONObject();
                data.put("code", item.getString("code"));
                float max = item.getFloatValue("max");
                data.put("value", String.valueOf(faulty && i == 0 ? max + 10 : (item.getFloatValue("min") + max) / 2));
                JSONObject message = new JSONObject();
                message.put("type", "item");
                message.put("data", data);
                items.add(message.toJSONString());
            }
        } catch (IOException e) {
            UNLog.debug_print(3, TAG, "car_check.conf: " + e);
        }
        return items;
    }

    private AW_cdr_net_config_cdr config() {
        AW_cdr_net_config_cdr c = new AW_cdr_net_config_cdr();
        c.record_duration = 1;
        c.boot_record = 1;
        c.dev_type = 1;
        c.impact_sensitivity = 1;
        c.frontcar_crash_sensitivity = 1;
        c.support_obd = 1;
        c.support_backcamera = 1;
        c.support_adas = 1;
        c.support_gps = 1;
        c.support_edog = 1;
        c.config_version = 2;
        c.gps_data_version = 1;
        c.white_balance = settings.get(40967);
        c.exposure = settings.get(40969);
        c.mute = settings.get(40973);
        c.smart_detect = settings.get(40981);
        c.watermark = settings.get(40989);
        c.record_switch = settings.get(41018);
        c.showDownMode = settings.get(41086);
        c.debug_mode = settings.get(41090);
        c.volume = settings.get(41092);
        c.warkup = settings.get(41094);
        c.adas_fcw_switch = settings.get(41104);
        c.adas_fcw_sensitivity = settings.get(41106);
        c.adas_fcw_speed = settings.get(41108);
        c.adas_ldw_switch = settings.get(41110);
        c.adas_ldw_sensitivity = settings.get(41112);
        c.adas_tips_mode = settings.get(41114);
        c.gps_tips_mode = settings.get(41120);
        c.firmware_version = bytes("V3.0.1");
        c.buildTime = bytes("1704067200");
        c.manufacturer = bytes("Stand-in");
        c.otaVersion = bytes("CDRV3-1.0.2");
        c.wifiPsd = bytes(wifiPassword);
        c.productSN = bytes("SN20240001");
        c.productMAC = bytes("02:00:00:00:00:01");
        c.productCPUID = bytes("0000000000000001");
        c.product_vsn = bytes("CDRV3");
        c.obd_version = bytes("1.0");
        c.adas_url = bytes(System.getProperty(CardServer.SERVER_URL_PROPERTY, "") + CardServer.ADAS_PATH);
        return c;
    }

    private AW_cdr_states states() {
        AW_cdr_states s = new AW_cdr_states();
        long now = System.currentTimeMillis() + clockOffset;
        s.record = settings.get(41018);
        s.mute = settings.get(40973);
        s.obd = haveObd;
        s.backcamera = haveBackcamera;
        s.battery = battery;
        s.uptime = (int) ((SystemClock.elapsedRealtime() - powerOnTime) / 1000);
        s.debug_wakeup_val = settings.get(41100);
        s.timenow = (int) (now / 1000);
        s.timezone = TimeZone.getDefault().getRawOffset() / 3600000;
        s.rtctime = s.timenow;
        return s;
    }
}
