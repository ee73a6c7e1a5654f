/*
 * String key constants shared across the account module, so the code that stores a value and the
 * code that reads it use one exact spelling. Only constants are declared here; nothing checks or
 * registers the keys.
 */
package com.transsion.xuanniao.account.comm.constant;

public class DataKeys {
    public static final String KEY_COUNTRY_CODE = "countryCode";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ANEMIC_PHONE = "anemicPhone";
    public static final String KEY_ANEMIC_EMAIL = "anemicEmail";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_PWD_CHANGE = "pwdChange";
    public static final String KEY_SHOW_SWITCH = "showSwitch"; // 是否显示switch
    public static final String KEY_LOGIN_BIND = "loginBind";
    public static final String KEY_LOGIN_TIMEOUT = "loginTimeout";
    /**
     * The value is needCallBack with a capital B, and a lookup spelled any other way finds
     * nothing.
     */
    public static final String KEY_NEED_CALLBACK = "needCallBack";

    public static final String ACTION = "action";
    public static final String WITH_SKIP = "withSkip"; // 是否显示跳过按钮
    public static final String ANEMIC_TICKET = "anemicTicket";
    public static final String HAVE_PHONE_OR_EMAIL = "havePhoneOrEmail";
    public static final String OPERATION = "operation";
    public static final String ACCOUNT_ID = "accountId";
    public static final String EMERGENCY = "emergency";
    public static final String IS_FINISH = "isFinish"; // 是否关闭该页面
    public static final String IS_BOOT_WIZARD = "isBootWizard"; // 是否是从开机向导页进入
    public static final String LOGIN_RES = "loginRes";
    /**
     * Same value as KEY_TITLE, so an entry stored under either constant is read back by the other.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String CLOUD_ITEM = "cloudItem";
    public static final String ADDRESSES = "addresses";
    public static final String IS_PRIVACY_NOTIFICATION = "isPrivacyNotification"; // 是否是隐私协议的通知
    public static final String KEY_IS_RESET = "isReset"; // 是否是重置
    public static final String IS_LOGIN_TIME_OUT_NOTIFY = "isLoginTimeOutNotify"; // 是否是账号登录超时的通知
    public static final String IS_FAQ = "isFAQ"; // 是否是FAQ页面
    /**
     * The value is in snake_case, unlike most keys here, so readers must use this constant and not
     * a camelCase spelling.
     */
    public static final String VERIFICATION_CODE = "verification_code"; // 验证码
    /**
     * Plain ticket is a separate key from ANEMIC_TICKET, whose value is anemicTicket.
     */
    public static final String KEY_TICKET = "ticket";
    /**
     * Also snake_case, so it never matches a camelCase isX key.
     */
    public static final String KEY_IS_OOBE = "is_oobe";
}
