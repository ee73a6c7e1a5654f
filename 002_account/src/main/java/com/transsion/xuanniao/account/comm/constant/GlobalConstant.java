/*
 * Shared account-type codes, verification scene and channel names, and file provider authority
 * strings.
 */
package com.transsion.xuanniao.account.comm.constant;

public class GlobalConstant {
    public static final int ACCOUNT_USERNAME = 1;
    public static final int ACCOUNT_EMAIL = 2;
    public static final int ACCOUNT_PHONE = 3;
    public static final String SCENE_LOGIN = "LOGIN";
    public static final String SCENE_REGISTER = "REGISTER";
    public static final String SCENE_RESET_PASSWORD = "RESET_PASSWORD";
    public static final String SCENE_BINDING = "BIND";
    public static final String SCENE_VERIFY = "VERIFY";
    public static final String VERIFICATION_SMS = "SMS";
    public static final String VERIFICATION_EMS = "EMS";
    public static final String VERIFICATION_IMG = "IMAGE";

    public static final String AUTHORITY = "com.palm.xn.fileProvider";
    public static final String AUTHORITY_SUFFIX = ".xn.fileProvider";

    /**
     * Maps an account-type code to a field name. ACCOUNT_PHONE gives "phone" and ACCOUNT_EMAIL
     * gives "email". Any other value, including ACCOUNT_USERNAME or an unknown code such as 0,
     * falls back to "userName".
     */
    public static String getAccountKey(int index) {
        if (index == ACCOUNT_PHONE) return "phone";
        if (index == ACCOUNT_EMAIL) return "email";
        return "userName";
    }
}
