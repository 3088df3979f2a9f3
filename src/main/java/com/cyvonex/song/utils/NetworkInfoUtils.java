/*
 * Tells whether a network is connected, and whether it is mobile data, both from
 * ConnectivityManager's active network info.
 */
package com.cyvonex.song.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkInfoUtils {

    private NetworkInfoUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * True when the active connection is mobile data.
     */
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network, so both checks return
        // false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
