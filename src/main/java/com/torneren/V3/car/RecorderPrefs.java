package com.torneren.V3.car;

import android.content.Context;
import android.content.SharedPreferences;

import com.torneren.V3.car.model.UpdateInfoEntity;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.text.Strings;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * Dash Camera information save as SharedPreferences.
 */
public class RecorderPrefs {
    private static final String PREFS_NAME = "torneren_recorder_info";

    private static final String KEY_WIFI_AUTO_DOWNLOAD = "recorder_wifi_auto_download";

    private static final String KEY_APP_UPDATE_INFO = "recorder_app_update_info";

    private static final String KEY_ADAS_FILE_TIME = "down_load_adas_file_time";

    private static final String KEY_SPEED_WATER_MARK = "show_speed_water_mark";

    private static final String KEY_BACK_OFF_MIRROR = "open_back_off_mirror";

    private static final String KEY_APP_FIRST_START = "app_first_start";

    private static final String KEY_FIRST_VIEW_MEDIA = "first_view_media_file";

    private static final String KEY_RESOLUTION_DIALOG = "resolution_dialog_showed";

    /**
     * Filled on the first call, so the first Context passed fixes the instance and later contexts
     * are ignored.
     */
    private static SharedPreferences cachedPrefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (cachedPrefs == null) {
            cachedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return cachedPrefs;
    }

    /**
     * is wifi auto download open
     * @param context
     * @return true enabled auto download
     */
    public static boolean isWifiAutoDownload(Context context) {
        // Defaults to true, so auto download is on until the user switches it off.
        return getPrefs(context).getBoolean(KEY_WIFI_AUTO_DOWNLOAD, true);
    }

    /**
     * set wifi auto download switch
     * @param context
     * @param enabled
     */
    public static void setWifiAutoDownload(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_WIFI_AUTO_DOWNLOAD, enabled);
        // commit() writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Get cached application update information
     * @param context
     * @return UpdateInfoEntity
     */
    public static UpdateInfoEntity getAppUpdateInfo(Context context) {
        // A missing key and a stored empty string both mean that nothing is cached.
        String info = getPrefs(context).getString(KEY_APP_UPDATE_INFO, "");
        UpdateInfoEntity updateInfo = null;
        if (!Strings.isNullOrEmpty(info)) {
            try {
                // A parse failure is only logged, and null is returned just as if nothing were
                // cached.
                updateInfo = JSON.parseObject(info, UpdateInfoEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updateInfo;
    }

    /**
     * Cache application update information
     * @param context
     * @param updateInfo
     */
    public static void setAppUpdateInfo(Context context, UpdateInfoEntity updateInfo) {
        try {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            // Passing null stores an empty string, which getAppUpdateInfo reads back as null, so
            // this also clears the cache.
            String info = updateInfo == null ? "" : JSON.toJSONString(updateInfo);
            editor.putString(KEY_APP_UPDATE_INFO, info);
            editor.commit();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Is the ADAS file already downloaded today
     * @param context
     * @return true has download
     */
    public static boolean isAdasFileDownloadedToday(Context context) {
        // The stored date and today's date are compared as exact strings, so both have to come
        // from the same FormatUtil format. A missing value means the file was never downloaded.
        String date = getPrefs(context).getString(KEY_ADAS_FILE_TIME, "");
        String today = FormatUtil.getTodayDate();
        return !Strings.isNullOrEmpty(date) && date.equals(today);
    }

    /**
     * cache today's date as the ADAS file download time
     * @param context
     */
    public static void setAdasFileDownloadTime(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_ADAS_FILE_TIME, FormatUtil.getTodayDate());
        editor.commit();
    }

    /**
     * is speed water mark shown on video
     * @param context
     * @return true shown
     */
    public static boolean isSpeedWaterMarkShown(Context context) {
        // Defaults to true, so the watermark is shown until the user turns it off.
        return getPrefs(context).getBoolean(KEY_SPEED_WATER_MARK, true);
    }

    /**
     * set speed water mark shown status
     * @param context
     * @param shown
     */
    public static void setSpeedWaterMarkShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_SPEED_WATER_MARK, shown);
        editor.commit();
    }

    /**
     * is back off mirror open
     * @param context
     * @return true opened
     */
    public static boolean isBackOffMirrorOpen(Context context) {
        // Defaults to false, so the mirror stays closed until it is enabled.
        return getPrefs(context).getBoolean(KEY_BACK_OFF_MIRROR, false);
    }

    /**
     * set back off mirror enabled
     * @param context
     * @param enabled
     */
    public static void setBackOffMirrorOpen(Context context, boolean enabled) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_BACK_OFF_MIRROR, enabled);
        editor.commit();
    }

    /**
     * is application first start to work
     * @param context
     * @return true first start
     */
    public static boolean isAppFirstStart(Context context) {
        // True until setAppNotFirstStart runs; nothing in this class sets it back to true.
        return getPrefs(context).getBoolean(KEY_APP_FIRST_START, true);
    }

    /**
     * set application not first start
     * @param context
     */
    public static void setAppNotFirstStart(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_APP_FIRST_START, false);
        editor.commit();
    }

    /**
     * mark media files as viewed for the first time
     * @param context
     */
    public static void setFirstViewMediaFileDone(Context context) {
        // Storing false marks the first view as done; while the key is absent,
        // isFirstViewMediaFile reports true.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_FIRST_VIEW_MEDIA, false);
        editor.commit();
    }

    /**
     * is Video View first view
     * @param context
     * @return true first view
     */
    public static boolean isFirstViewMediaFile(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_VIEW_MEDIA, true);
    }

    /**
     * cache resolution dialog shown
     * @param context
     * @param shown
     */
    public static void setResolutionDialogShown(Context context, boolean shown) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_RESOLUTION_DIALOG, shown);
        editor.commit();
    }

    /**
     * is resolution dialog shown
     * @param context
     * @return true shown
     */
    public static boolean isResolutionDialogShown(Context context) {
        // Defaults to false, so the dialog counts as not shown yet.
        return getPrefs(context).getBoolean(KEY_RESOLUTION_DIALOG, false);
    }
}
