/*
 * Each call here only writes a debug log, where the Umeng agent records and reports usage.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's agent: the static calls the app makes, which only log.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void setDebugMode(boolean debug) {
        log("setDebugMode " + debug);
    }

    public static void openActivityDurationTrack(boolean track) {
        log("openActivityDurationTrack " + track);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String pageName) {
        log("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        log("onPageEnd " + pageName);
    }

    public static void onKillProcess(Context context) {
        log("onKillProcess");
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
