/*
 * Thin wrappers over android.util.Log that skip every call while the shared static enabled flag is
 * false. Each single-argument overload logs under LogUtil's own class name as tag.
 */
package com.torneren.V3.car.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    public static final String tag = LogUtil.class.getSimpleName();
    /**
     * Starts true and is static, so setEnabled(false) silences every caller at once.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        LogUtil.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String tag, String msg) {
        // TextUtils.isEmpty covers both null and empty messages, so neither reaches Log.
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String msg) {
        debug(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void error(String msg) {
        error(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void info(String msg) {
        info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled && !TextUtils.isEmpty(msg)) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String msg) {
        verbose(tag, msg);
    }

}
