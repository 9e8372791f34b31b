package com.meltelin.un.tool.download;

import android.util.Log;

/**
 * Stand-in for the camera SDK's download log switch.
 */
public class UNDLLog {

    public static boolean isDebug = true;

    static void d(String msg) {
        if (isDebug) {
            Log.d("UNDL", msg);
        }
    }
}
