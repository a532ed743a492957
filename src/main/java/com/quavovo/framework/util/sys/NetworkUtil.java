/*
 * Reads the active network once per call through one shared helper. The result becomes a connected
 * flag, an available flag or a short type label. A null context, a missing service and a failing
 * lookup all collapse to "no network", so callers never handle null or exceptions themselves.
 */
package com.quavovo.framework.util.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state read from ConnectivityManager.
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        // Any exception from the lookup is swallowed and reported as no active network, for
        // example a SecurityException when the network-state permission is missing.
        try {
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return true when an active network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return true when an active network is available
     */
    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * @return "wifi", "mobile", "ethernet", another type name, or "none" when offline
     */
    public static String networks(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected also yields "none", so the label never names
        // a link that cannot carry traffic.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                // String.valueOf turns a null type name into "null" before lower-casing, so this
                // branch never throws.
                return String.valueOf(info.getTypeName()).toLowerCase();
        }
    }
}
