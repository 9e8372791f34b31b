package com.torneren.V3.car.recorder;

import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_net_config_cdr;
import com.meltelin.un.tool.util.UNLog;
import com.meltelin.un.tool.util.UNTool;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sits between the stand-in camera and the listener the app registered: records what the app
 * hears, and can drop a message type, take the rear camera out of the config, or deliver a message
 * the way the SDK would.
 */
final class CameraTap implements UNTool.UNToolCallbackListener {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    final Set<Integer> dropped = new HashSet<Integer>();
    boolean noRearCamera;
    private final List<IOCtrlReturnMsg> heard = new ArrayList<IOCtrlReturnMsg>();
    private final UNTool.UNToolCallbackListener app;

    private CameraTap(UNTool.UNToolCallbackListener app) {
        this.app = app;
    }

    /** Call after the app set its listener; also turns on the stand-in's log of requests. */
    static CameraTap install() throws ReflectiveOperationException {
        UNLog.isDebug = true;
        Field field = UNTool.class.getDeclaredField("listener");
        field.setAccessible(true);
        CameraTap tap = new CameraTap((UNTool.UNToolCallbackListener) field.get(UNTool.getInstance()));
        UNTool.getInstance().setCallbackListener(tap);
        return tap;
    }

    @Override
    public void handleUNToolCallback(IOCtrlReturnMsg msg) {
        heard.add(msg);
        if (noRearCamera && msg.getIOCTRLType() == 41013) {
            AW_cdr_net_config_cdr config = new AW_cdr_net_config_cdr(msg.getData());
            config.support_backcamera = 0;
            msg = new IOCtrlReturnMsg(msg.getSid(), 41013, config.toBytes());
        }
        if (!dropped.contains(msg.getIOCTRLType())) {
            app.handleUNToolCallback(msg);
        }
    }

    void deliver(int type, byte[] data) {
        app.handleUNToolCallback(new IOCtrlReturnMsg(CCGlobal.deviceSid, type, data));
    }

    /** The text payloads of every message of this type the app heard, e.g. the 41075 answers "0,1". */
    List<String> texts(int type) {
        List<String> texts = new ArrayList<String>();
        for (IOCtrlReturnMsg msg : heard) {
            if (msg.getIOCTRLType() == type) {
                texts.add(new String(msg.getData(), UTF8).trim());
            }
        }
        return texts;
    }

    /** The request types the camera received, in order. */
    static List<Integer> requests() {
        List<Integer> types = new ArrayList<Integer>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UNTool")) {
            if (item.msg.startsWith("request ")) {
                types.add(Integer.valueOf(item.msg.substring(8)));
            }
        }
        return types;
    }
}
