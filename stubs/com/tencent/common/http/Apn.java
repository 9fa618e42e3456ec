/*
 * Stand-in for the browser host's Apn: network state read from Android's ConnectivityManager.
 */
package com.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Apn {
    private static Context context;

    public static void setApplicationContext(Context appContext) {
        context = appContext;
    }

    private static NetworkInfo active() {
        if (context == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public static boolean isWifiMode() {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 2, 3 or 4 for a connected mobile network of that generation, else 0. */
    private static int mobileGeneration() {
        NetworkInfo info = active();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE)
            return 0;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 0;
            default:
                return 3;
        }
    }

    public static boolean is2GMode() {
        return mobileGeneration() == 2;
    }

    public static boolean is3GMode() {
        return mobileGeneration() == 3;
    }

    public static boolean is4GMode() {
        return mobileGeneration() == 4;
    }
}
