/*
 * Reports connectivity through ConnectivityManager's active network. getNetworkState combines that
 * check with CCGlobal.isOffLineMode and WifiHelper's device connection into one of three codes,
 * and getNetworkType names the transport, using getSubtypeName to label mobile subtypes.
 * Exceptions from the system service are swallowed, so callers get "not connected" or "unknow"
 * instead of an exception.
 */
package com.torneren.V3.car.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.WifiHelper;
import com.meltelin.un.tool.util.CCGlobal;

public class NetworkUtil {
    //1表示未联网,2表示可以上网,0表示可以wifi直连
    public static final int NETWORK_UNCONNECT = 1;
    public static final int NETWORK_CAN_CONNECT = 2;
    public static final int NETWORK_OFFLINEMODE = 0;
    private static final String tag = NetworkUtil.class.getSimpleName();

    /**
     * Connectivity is checked first, so a device with no active network returns NETWORK_UNCONNECT
     * even in offline mode; a connected device returns NETWORK_OFFLINEMODE only when offline mode
     * is on and no wifi device is connected.
     */
    public static int getNetworkState() {
        if (!isNetworkConnected(TornerenApplication.getContext())) {
            return NETWORK_UNCONNECT;
        }

        if (CCGlobal.isOffLineMode && !WifiHelper.getInstance().isWifiDeviceConnected()) {
            return NETWORK_OFFLINEMODE;
        }
        return NETWORK_CAN_CONNECT;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean netState = false;

        // Any exception, a null context included, leaves netState false.
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
            // Having active network info is not enough; it must also report isConnected.
            if (networkinfo != null && networkinfo.isConnected()) {
                netState = true;
            }
        } catch (Exception e) {
        }
        return netState;
    }

    public static String getNetworkType(Context context) {
        String netType = "unknow";

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            // A missing or not-yet-connected network yields "unknow", the same string as an
            // unrecognized type.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                int nType = activeNetInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = "wifi";
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    // For mobile networks the label comes from the radio subtype, e.g. TYPE_MOBILE
                    // with NETWORK_TYPE_LTE gives "LTE".
                    netType = getSubtypeName(activeNetInfo);
                } else {
                    netType = "unknow";
                }
            } else {
                netType = "unknow";
            }
        } catch (Exception e) {
        }

        return netType;
    }

    /**
     * Maps telephony subtype constants to short labels; HSPAP is labelled "HSPA+", and
     * NETWORK_TYPE_UNKNOWN or any constant not listed here falls to "unknow".
     */
    private static String getSubtypeName(NetworkInfo netinfo) {
        String type = "unknow";
        switch (netinfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                type = "unknow";
                break;
            default:
                type = "unknow";
                break;
        }
        return type;
    }
}
