/*
 * Maps the active network to an int code using ConnectivityManager's active NetworkInfo, fetched
 * from the application context on each call. Wi-Fi and non-mobile transports return at once.
 * Mobile networks are graded by subtype. isNetworkAvailable is true for every code except -1.
 */
package com.elmevia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.elmevia.ApplicationContext;

/**
 * Network codes: -1 none, 0 Wi-Fi, 11 2G, 12 3G, 13 4G, 1 any other connected network.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return getNetworkType() != -1;
    }

    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 0;
        }
        // Ethernet, Bluetooth and other non-mobile transports all map to 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        // Subtypes are grouped by generation, and IWLAN counts with LTE as 13. Any subtype not
        // listed, such as NR, falls to the default of 1.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 11;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 12;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 13;
            default:
                return 1;
        }
    }
}
