/*
 * Keeps one process-wide ConnectivityManager so callers can ask whether the active network is
 * metered; init must run before isConnectType, and destroy releases the manager.
 */
package com.norbevio.lib_upload_file.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.core.net.ConnectivityManagerCompat;

/**
 * 网络监听
 */
public class NetDetectionUtil {

    private static ConnectivityManager connectivityManager;

    private NetDetectionUtil() {
    }

    public static void init(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns true when ConnectivityManagerCompat reports the active network as metered.
     */
    public static boolean isConnectType() {

        //是否为计费网络
        return ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager);
    }

    public static void destroy() {
        if (connectivityManager != null) {
            connectivityManager = null;
        }
    }


}
