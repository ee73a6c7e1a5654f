/*
 * Holds the shared names for the account content provider: its authority, the URI path for each
 * operation, the integer codes those paths match to, the column or bundle keys for returned
 * values, and two ready-built URIs.
 */
package com.transsion.xuanniao.account.provider;

import android.net.Uri;

public class ProviderConfigs {

    /**
     * Authority of the account provider; both URIs below are built from it.
     */
    public static String AUTHORITY = "com.palm.id.account.AccountProvider";
    public static String PATH_SETTING = "setting";
    public static String PATH_IS_LOGGED = "logged";
    public static String PATH_TOKEN = "token";
    public static String PATH_ACCOUNT = "account";
    public static String PATH_SAVE_TOKEN = "save-token";
    public static String PATH_UPDATE_PRIVACY = "update_privacy";
    public static String PATH_LOGOUT = "logout";
    public static String PATH_INFO_STATUS = "info_status";
    public static String PATH_ACCOUNT_INFO = "account_info";
    public static String PATH_CLOUD_CONFIG = "cloud_config";
    public static String PATH_CLEAR = "clear";

    /**
     * Match codes run from 100 to 109, one for each path above except PATH_CLEAR, which has no
     * code here.
     */
    public static int MATCH_SETTING = 100;
    public static int MATCH_IS_LOGGED = 101;
    public static int MATCH_TOKEN = 102;
    public static int MATCH_ACCOUNT = 103;
    public static int MATCH_SAVE_TOKEN = 104;
    public static int MATCH_UPDATE_PRIVACY = 105;
    public static int MATCH_LOGOUT = 106;
    public static int MATCH_INFO_STATUS = 107;
    public static int MATCH_ACCOUNT_INFO = 108;
    public static int MATCH_CLOUD_CONFIG = 109;

    /**
     * Key names for stored or returned values; several share their text with a path, for example
     * "token" and "info_status".
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_HAVE_PWD = "have_pwd";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_IS_LOGGED = "is_logged";
    public static final String KEY_INFO_STATUS = "info_status";
    public static final String KEY_ACCOUNT_INFO = "account_info";
    public static final String KEY_CLOUD_CONFIG = "cloud_config";

    /**
     * Each URI is the content scheme, then the authority, a slash and the path string.
     */
    public static Uri URI_SETTING = Uri.parse("content://" + AUTHORITY + "/" + PATH_SETTING);
    public static Uri URI_CLEAR = Uri.parse("content://" + AUTHORITY + "/" + PATH_CLEAR);
}
