/*
 * Connectivity checks built on ConnectivityManager and TelephonyManager. They report whether the
 * active network or any network is connected, whether Wi-Fi is connected, and whether the mobile
 * link is on a slow radio type. checkNetworkOrToast is the one with a side effect: it shows a
 * toast when nothing is connected.
 */
package com.mirilia.utils.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;

import com.mirilia.activity.R;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.views.common.util.ToastUtils;

public class NetworkUtils {


    /**
     * Return whether the active network is connected
     * @return true: yes<br>false: no
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isConnected());

    }   





    /**
     * Returns true when no network is connected, after showing the unable-to-connect message at
     * the bottom with a vertical offset of 90. Returns false, with no toast, when some network is
     * connected.
     */
    public static boolean checkNetworkOrToast(Context context) {
        boolean isUnconnected = true;
        if (!isAnyNetworkConnected(context)) {
            ToastUtils.showToastAt(context, context.getString(R.string.unable_connect_network), Gravity.BOTTOM, 0, 90);

        } else {
            isUnconnected = false;
        }
        return isUnconnected;


    }

    /**
     * Unlike isNetworkConnected, this scans every network ConnectivityManager reports rather than
     * just the active one, stopping at the first in CONNECTED state. A null manager or network
     * list gives false.
     */
    public static boolean isAnyNetworkConnected(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo networkinfo[] = conManager.getAllNetworkInfo();
            if (networkinfo != null) 
                for (int i = 0; i < networkinfo.length; i++) {
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        bisConnFlag = true;
                        LogHelper.logDebug("", "isNetworkAvailable   " + bisConnFlag);
                        break;
                    }
                }
        }
        return bisConnFlag;
    }



    /**
     * Returns true only when the mobile network is connected and its radio type is classed as slow
     * below. 1xRTT, CDMA, EDGE, GPRS and HSPA count as slow, and so does every unlisted type, LTE
     * included. EVDO 0 and A, HSDPA, HSUPA and UMTS do not. Example: HSDPA with mobile connected
     * logs "network is 3g" and returns false.
     */
    public static boolean isGprsConnected(Context context) {
        final TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean isGprs;
        switch (telephoneManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            isGprs = true;
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            isGprs = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            isGprs = true;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            isGprs = false;
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            isGprs = false;
            break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            isGprs = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            isGprs = false;
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            isGprs = true;
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            isGprs = false;
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            isGprs = false;
            break;
        default:
            isGprs = true;
            break;
        }

        final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        final NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            if (isGprs) {
                LogHelper.logDebug("isGPRS", "isGPRS is true");
                return true;
            } else {
                LogHelper.logDebug("isGPRS", "network is 3g"); 
            }
        } else {
            LogHelper.logDebug("isGPRS", "isGPRS is false");
        }
        return false;
    }



    /**
     * Reads only the Wi-Fi network's state, so it can be false while another network is connected.
     */
    public static boolean isWifiConnected(Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final android.net.NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.getState() == android.net.NetworkInfo.State.CONNECTED;
    }



}
