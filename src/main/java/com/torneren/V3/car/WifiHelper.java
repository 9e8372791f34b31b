/*
 * Lazily created singleton around the system WifiManager, built from the application context, that
 * reads the current Wi-Fi connection and edits saved network configurations. getCurrentSsid
 * normalises the reported SSID, which then feeds both the device-match check and
 * disableCurrentNetwork. findConfiguration maps an SSID back to a saved configuration by comparing
 * it against the quoted form. Failed lookups give null, an empty string or 0.
 */
package com.torneren.V3.car;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.Strings;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.List;

/**
 * WiFi management and connection
 */
public class WifiHelper {
    private static WifiHelper instance;

    private WifiManager wifiManager;

    private WifiHelper(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHelper getInstance() {
        if (instance == null) {
            instance = new WifiHelper(TornerenApplication.getContext());
        }
        return instance;
    }

    /**
     * get current wifi ssid
     */
    public String getCurrentSsid() {
        WifiInfo wifiInfo = getConnectionInfoSafe();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        // Android reports a named SSID wrapped in double quotes, and dropping the first and last
        // characters removes them; e.g. the value "\"Net\"" becomes Net.
        if (ssid != null && ssid.contains("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        // Placeholder values that are reported when no SSID is known become an empty string, so
        // callers treat them as not connected; a null SSID stays null.
        if (ssid != null && (ssid.equals("0x") || ssid.contains("unknown"))) {
            ssid = "";
        }
        return ssid;
    }

    /**
     * get current device IP address
     */
    public int getIpAddress() {
        WifiInfo wifiInfo = getConnectionInfoSafe();
        // 0 when no connection info is available, otherwise the IP address as the int that
        // WifiInfo reports.
        return wifiInfo == null ? 0 : wifiInfo.getIpAddress();
    }

    private WifiInfo getConnectionInfoSafe() {
        WifiInfo wifiInfo = null;
        // A NullPointerException from the manager call is caught and logged, so callers only ever
        // see a null result.
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return wifiInfo;
    }

    /**
     * current device network is available
     *
     * @param context
     * @return true available
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null and so false; otherwise the network must be both connected
        // and available.
        return info != null && info.isConnected() && info.isAvailable();
    }

    /**
     * is current Wifi match device
     * @return true Wifi has connected
     */
    public boolean isWifiDeviceConnected() {
        String ssid = getCurrentSsid();
        // A null or empty SSID is rejected before the device-match check runs.
        return !Strings.isNullOrEmpty(ssid) && CCGlobal.isWifiMatchDevice(ssid);
    }

    /**
     * Disable current connected network
     */
    public void disableCurrentNetwork() {
        // Uses the normalised SSID; if it is empty or no saved configuration matches, nothing is
        // disabled.
        WifiConfiguration config = findConfiguration(getCurrentSsid());
        if (config != null) {
            wifiManager.disableNetwork(config.networkId);
        }
    }

    /**
     * remove a network
     *
     * @param ssid
     */
    public void removeNetwork(String ssid) {
        WifiConfiguration config = findConfiguration(ssid);
        if (config != null) {
            wifiManager.removeNetwork(config.networkId);
        }
    }

    private WifiConfiguration findConfiguration(String ssid) {
        if (Strings.isNullOrEmpty(ssid)) {
            return null;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (DataUtil.isListEmpty(configs)) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Saved configurations keep the SSID in quotes, so the plain name is quoted before
            // comparing; e.g. ssid Net matches a config SSID of "\"Net\"". The first match wins.
            if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                return config;
            }
        }
        return null;
    }
}
