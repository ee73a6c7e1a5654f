package com.transsion.xuanniao.account.comm.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;

import java.util.UUID;

/** Device and app facts sent to the server. */
public class Utils {
    /** The platform's id for this app and device, else a random id kept in the preferences. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            ClientPrefs prefs = ClientPrefs.get(context);
            id = prefs.getString("deviceId", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.putString("deviceId", id);
                prefs.save();
            }
        }
        return id;
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
