/*
 * Reports whether a network is connected and what type it is, and opens the system wireless
 * settings. One shared instance serves all calls. Both queries go through a single lookup that
 * yields null when anything is missing.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetUtils {
    private static final NetUtils INSTANCE = new NetUtils();

    public static NetUtils instance() {
        return INSTANCE;
    }

    /**
     * Returns null when the context, the connectivity service or an active network is absent; both
     * callers treat null as not connected.
     */
    private NetworkInfo info(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkConnected(Context context) {
        NetworkInfo info = info(context);
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE", ... or "NONE". */
    public String getNetworkType(Context context) {
        NetworkInfo info = info(context);
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    /** Opens the network settings. */
    public void showSetNet(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // This flag lets the settings screen start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
