package com.meltelin.un.tool.util;

import android.util.Log;

/**
 * Stand-in for the camera SDK's log switch and log call.
 */
public class UNLog {

    public static boolean isDebug = true;

    /**
     * level 0 debug, 1 info, 2 warning, 3 error.
     */
    public static void debug_print(int level, String tag, String msg) {
        if (!isDebug) {
            return;
        }
        switch (level) {
            case 0:
                Log.d(tag, msg);
                break;
            case 1:
                Log.i(tag, msg);
                break;
            case 2:
                Log.w(tag, msg);
                break;
            default:
                Log.e(tag, msg);
                break;
        }
    }
}
