package com.torneren.V3.car;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Dash Camera device information save as SharedPreferences.
 */
public class DevicePrefs {
    private static final String PREFS_NAME = "torneren_device_info";

    private static final String KEY_WIFI_SSID = "device_wifi_ssid";

    private static final String KEY_WIFI_PASSWORD = "device_wifi_password";

    private static final String KEY_SN_CODE = "device_sn_code";

    /**
     * The key text is used exactly as written; changing its spelling would hide values that were
     * already saved.
     */
    private static final String KEY_MAC_ADDRESS = "deivce_mac_address";

    private static final String KEY_CPU_ID = "device_cpu_id";

    private static final String KEY_OTA_VERSION = "device_ota_version";

    private static final String KEY_PRODUCT_ID_VCODE = "product_id_vcode";

    private static final String KEY_ZHONG_AN_URL = "client_zhong_an_url";

    private static final String KEY_ADAS_URL = "client_adas_url";

    /**
     * Filled on the first call, so the first Context passed fixes the instance.
     */
    private static SharedPreferences cachedPrefs = null;

    private static SharedPreferences getPrefs(Context context) {
        if (cachedPrefs == null) {
            cachedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return cachedPrefs;
    }

    /**
     * cache device wifi SSID
     * @param context
     * @param ssid
     */
    public static void setWifiSsid(Context context, String ssid) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_WIFI_SSID, ssid);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * get device wifi SSID
     * @param context
     * @return device wifi SSID
     */
    public static String getWifiSsid(Context context) {
        // Every getter here returns an empty string when the value was never stored.
        return getPrefs(context).getString(KEY_WIFI_SSID, "");
    }

    /**
     * cache device wifi password
     * @param context
     * @param password
     */
    public static void setWifiPassword(Context context, String password) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_WIFI_PASSWORD, password);
        editor.commit();
    }

    /**
     * get device wifi password
     * @param context
     * @return device wifi password
     */
    public static String getWifiPassword(Context context) {
        return getPrefs(context).getString(KEY_WIFI_PASSWORD, "");
    }

    /**
     * cache device serial number
     * @param context
     * @param sn
     */
    public static void setSnCode(Context context, String sn) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_SN_CODE, sn);
        editor.commit();
    }

    /**
     * get device serial number
     * @param context
     * @return device serial number
     */
    public static String getSnCode(Context context) {
        return getPrefs(context).getString(KEY_SN_CODE, "");
    }

    /**
     * cache device MAC address
     * @param context
     * @param macAddress
     */
    public static void setMacAddress(Context context, String macAddress) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_MAC_ADDRESS, macAddress);
        editor.commit();
    }

    /**
     * get device Mac address
     * @param context
     * @return Mac address string
     */
    public static String getMacAddress(Context context) {
        return getPrefs(context).getString(KEY_MAC_ADDRESS, "");
    }

    /**
     * cache device CPU ID
     * @param context
     * @param cpuId
     */
    public static void setCpuId(Context context, String cpuId) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_CPU_ID, cpuId);
        editor.commit();
    }

    /**
     * get device CPU ID
     * @param context
     * @return device CPU ID string
     */
    public static String getCpuId(Context context) {
        return getPrefs(context).getString(KEY_CPU_ID, "");
    }

    /**
     * cache device OTA version
     * @param context
     * @param otaVersion
     */
    public static void setOtaVersion(Context context, String otaVersion) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_OTA_VERSION, otaVersion);
        editor.commit();
    }

    /**
     * get device OTA version
     * @param context
     * @return device OTA version string
     */
    public static String getOtaVersion(Context context) {
        return getPrefs(context).getString(KEY_OTA_VERSION, "");
    }

    /**
     * cache device Zhong An URL
     * @param context
     * @param url
     */
    public static void setZhongAnUrl(Context context, String url) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_ZHONG_AN_URL, url);
        editor.commit();
    }

    /**
     * get device Zhong An value
     * @param context
     * @return device Zhong An URL
     */
    public static String getZhongAnUrl(Context context) {
        return getPrefs(context).getString(KEY_ZHONG_AN_URL, "");
    }

    /**
     * cache device ADAS URL
     * @param context
     * @param url
     */
    public static void setAdasUrl(Context context, String url) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_ADAS_URL, url);
        editor.commit();
    }

    /**
     * get device ADAS URL value
     * @param context
     * @return device ADAS URL string
     */
    public static String getAdasUrl(Context context) {
        return getPrefs(context).getString(KEY_ADAS_URL, "");
    }

    /**
     * cached product id
     * @param context
     * @param productId
     */
    public static void setProductIdVcode(Context context, String productId) {
        // Storing a new product id does not remove the int already stored under the old id.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_PRODUCT_ID_VCODE, productId);
        editor.commit();
    }

    /**
     * get product id with VCode
     * @param context
     */
    public static String getProductIdVcode(Context context) {
        return getPrefs(context).getString(KEY_PRODUCT_ID_VCODE, "");
    }

    /**
     * Store a VCode value under the cached product id key
     * @param context
     * @param productVCode
     */
    public static void setVcodeValue(Context context, int productVCode) {
        // setProductIdVcode has to run first. The int is stored under the cached product id text
        // itself, not under a fixed key, so each product id keeps its own entry.
        String key = getProductIdVcode(context);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, productVCode);
        editor.commit();
    }

    /**
     * Returns 0 for an absent key, so a stored 0 cannot be told apart from no value. To read what
     * setVcodeValue wrote, pass getProductIdVcode as the key.
     */
    public static int getIntByKey(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }
}
