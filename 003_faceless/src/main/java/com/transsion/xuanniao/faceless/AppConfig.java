/*
 * Holds the content URI and the column names used to read a token and a status from another app's
 * content provider.
 */
package com.transsion.xuanniao.faceless;

import android.net.Uri;

public class AppConfig {
    private static String AUTHORITY = "com.rlk.misdk.account.AccountProvider";
    private static String PATH_SDK_TOKEN = "sdk-token";
    public static Uri URI_SDK_TOKEN = Uri.parse("content://" + AUTHORITY + "/" + PATH_SDK_TOKEN);
    public static String KEY_TOKEN = "token";
    public static String KEY_STATUS = "status";

}
