/*
 * Holds process-wide static state for the device connection: storage paths under external storage,
 * the offline and initialized flags, the connected device and its session id. Callers run initDirs
 * to build the folder tree. They gate device actions through checkDeviceStatus, which reads flags
 * and the device field that other code assigns. sendConnectState uses the session id and sends
 * only when online; small helpers cover SSID matching, extension parsing and 0/1 toggling.
 */
package com.meltelin.un.tool.util;

import android.os.Environment;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.model.X1Device;

import java.io.File;
import java.util.regex.Pattern;

public class CCGlobal {

    public static final String TAG = "CCGlobal";

    /**
     * Matches an SSID that ends in either fixed prefix followed by 1 to 16 word characters, with
     * any text allowed before the prefix.
     */
    private static final String WIFI_SSID_MATCHER = "^.*?CDR-\\w{1,16}$|^.*?车叮咚记录仪-\\w{1,16}$";
    public static X1Device device;

    /**
     * Evaluated once at class load; every path below is concatenated from it then, so reassigning
     * MAIN_DIR later does not move the derived directories.
     */
    public static String MAIN_DIR = Environment.getExternalStorageDirectory() + "/CDR_CDD";

    /** 视频路径 */
    public static String VIDEO_DIR = MAIN_DIR + "/video";         // 视频目录
    public static String THUMB_DIR = MAIN_DIR  + "/.thumb";      // 缩略图目录
    public static String DOWNLOAD_DIR = MAIN_DIR + "/download";  // 下载目录

    public static String SOS_DIR = MAIN_DIR + "/sos";            // sos视频目录
    public static String WONDERFUL_DIR = MAIN_DIR + "/wonderful";// 精彩瞬间目录

    public static String ADAS_DIR = MAIN_DIR + "/adas";          // adas目录
    public static String OBD_DIR = ADAS_DIR + "/obd";            // obd目录
    public static String DATABASE_DIR = MAIN_DIR + "/database";  // 数据库目录
    public static String PHOTO_DIR = MAIN_DIR + "/photo";        // 拍照路径
    public static String KM_ACC_DIR = MAIN_DIR + "/kmACC";       // 每Km加速度数据路径

    public static String CACHE_DIR = MAIN_DIR + "/cache";        // 缓存根目录
    public static String CACHE_DIR_PHOTO = CACHE_DIR + "/i";     // 缓存目录图片

    public static String SOCIAL_DIR = MAIN_DIR + "/social";      // 社区目录

    /**
     * 是否为离线模式
     * true 离线模式
     * false 在线模式
     */
    public static boolean isOffLineMode = true;

    /**
     * 是否初始化设备
     */
    public static boolean isInitDevice = false;

    public static final String DEFAULT_WIFI_PWD = "12345678";
    /**
     * Session id placed in outgoing control messages; it stays 0 until other code assigns it.
     */
    public static int deviceSid = 0;
    /**
     * 创建初始化目录
     */
    public static void initDirs() {
        UNLog.debug_print(0, TAG, "initDirs()");
        // mkdirs creates missing parents, so a child path would still be created even if it were
        // listed before its parent.
        checkDir(MAIN_DIR);
        checkDir(VIDEO_DIR);
        checkDir(THUMB_DIR);
        checkDir(DOWNLOAD_DIR);
        checkDir(SOS_DIR);
        checkDir(WONDERFUL_DIR);
        checkDir(ADAS_DIR);
        checkDir(OBD_DIR);
        checkDir(DATABASE_DIR);
        checkDir(PHOTO_DIR);
        checkDir(KM_ACC_DIR);
        checkDir(CACHE_DIR);
        checkDir(CACHE_DIR_PHOTO);
        checkDir(SOCIAL_DIR);
    }

    /**
     * 检查目录是否存在，不存在创建
     *
     * @param filePath 文件路径
     */
    public static void checkDir(String filePath) {

        // Null or empty paths are logged and skipped rather than passed to File.
        if (Strings.isNullOrEmpty(filePath)) {
            UNLog.debug_print(3, TAG, "checkDir() filePath == null!");
            return;
        }

        File file = new File(filePath);
        // exists() is also true when a plain file occupies the path, which takes the "has been
        // created" branch without creating a directory.
        if (!file.exists()) {
            if (file.mkdirs()) {
                UNLog.debug_print(0, TAG, filePath + " (create success)");
            } else {
                UNLog.debug_print(3, TAG, filePath + " (create fail)");
            }
        } else {
            UNLog.debug_print(0, TAG, filePath + " (has been created)");
        }
    }

    /**
     * 获取相反值
     *
     * @return 和<value>相反的值
     */
    public static int getOppValue(int value) {

        // Only 0 maps to 1; any other value, e.g. 5 or -1, maps to 0.
        return value == 0 ? 1 : 0;
    }

    /**
     * 获取扩展名，无扩展名时返回原文件名
     *
     * @param fileName 文件名
     */
    public static String getExtensionName(String fileName) {

        if (fileName != null && !"".equals(fileName) && fileName.length() > 0) {
            int dot = fileName.lastIndexOf('.');
            // A dot must exist and not be the last character: "a.mp4" gives "mp4", ".hidden" gives
            // "hidden", while "name." and "noext" are returned whole.
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
            return fileName;
        }
        return "";
    }

    /**
     * 发送连接协议
     *
     * @param state 连接状态
     */
    public static void sendConnectState(int state) {

        // In offline mode nothing is sent; online, the payload and its size both come from
        // AW_cdr_set_cmd built with the given state.
        if (!isOffLineMode) {
            IOCtrlMessage message = new IOCtrlMessage(
                    deviceSid,
                    41022,
                    UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(state),
                    UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
            UNTool.getInstance().sendIOCtrlMsg(message);
        }
    }

    /**
     * Wifi名称是否匹配设备
     *
     * @param wifiName wifi名称
     */
    public static boolean isWifiMatchDevice(String wifiName) {

        // The pattern is recompiled on every call; null or empty names return false before
        // matching.
        Pattern pattern = Pattern.compile(WIFI_SSID_MATCHER, Pattern.COMMENTS);
        return !Strings.isNullOrEmpty(wifiName) && pattern.matcher(wifiName).find();

    }

    /**
     * 检查设备状态
     *
     * @return 在线且初始化完毕 true
     * 其他 false
     */
    public static boolean checkDeviceStatus() {

        // Each failing case shows its own toast before returning false: offline or no device, then
        // online but not yet initialized.
        if (isOffLineMode || device == null) {
            ToastUtils.show(R.string.toast_device_offline, false);
            return false;
        } else {
            if (!isInitDevice) {
                ToastUtils.show(R.string.toast_device_preparing, false);
                return false;
            }
        }
        return true;
    }

    /**
     * 支持OBD连接同时无OBD解析数据
     *
     * @return true 条件满足
     */
    public static boolean supportAndNoOBDData() {

        // True only when a device is set, support_obd is positive and have_obd is zero or
        // negative.
        return device != null && device.getSupport_obd() > 0 && device.getHave_obd() <= 0;
    }
}
