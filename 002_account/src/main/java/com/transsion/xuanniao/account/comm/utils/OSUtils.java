/*
 * Static device and platform helpers: whether storage is available, the SIM country code, a system
 * property, a content URI for a file and the app-details settings intent. Each method stands alone
 * and keeps no state.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import tech.palm.lib.utils.CommonUtils;

public class OSUtils {
    /** Whether the app's external pictures folder can be written. */
    public static boolean sDCardAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null;
    }

    /** The SIM's mobile country code, or "" without one. */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // The operator string begins with the three-digit country code, so "12345" gives "123";
        // null, empty or shorter strings give "".
        return TextUtils.isEmpty(operator) || operator.length() < 3 ? "" : operator.substring(0, 3);
    }

    /** The OS brand shown under the logo ("ro.tranos.type": xos, itel, ...), "" hides it. */
    public static String getBrand() {
        return CommonUtils.SystemPropertiesGet("ro.tranos.type");
    }

    public static Uri getFromFileProvider(Context context, String authority, File file) {
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, authority, file);
    }

    public static Intent getAppDetailSettingIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's package name makes the settings app open this app's
        // own details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
