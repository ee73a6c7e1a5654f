/*
 * Status and error codes for the network layer: local network states, HTTP statuses, and numeric
 * error codes read from server response bodies.
 */
package com.transsion.xuanniao.account.comm.net;

public class NetworkConstants {
    // 网络状态
    public static final int STATUS_NETWORK_OK = 0;
    public static final int STATUS_NETWORK_UNAVAILABLE = 1;
    public static final int STATUS_SERVICE_UNAVAILABLE = 2; // 服务端当机
    public static final int STATUS_REQUEST_ERROR = 3; // 请求参数出错
    public static final int STATUS_DATA_SUCC =  10000; // 服务端返回的成功

    /**
     * SESSION_TIMEOUT and TOKEN_TIME_OUT share 401, so a check against either constant matches the
     * same status.
     */
    public static final int SESSION_TIMEOUT = 401;
    public static final int SUCCESS = 200;
    /**
     * HTTP status code. After a 400, NetCallBack reads the six-digit codes below from the body;
     * for example, SIGN_KEY_ERROR leads to key re-application and SIGN_VERIFY_TIME_FAIL to clock
     * correction.
     */
    public static final int ERROR_PARAM = 400;
    public static final int TOKEN_TIME_OUT = 401;
    /**
     * When a token refresh returns this code, NetCallBack clears the login and leaves the session.
     */
    public static final int NEED_TO_LOGIN = 400006;
    public static final int ACCOUNT_EXIST = 400001;
    public static final int ACCOUNT_NOT_EXIST = 400000;
    public static final int CAPTCHA_ERROR = 400100;
    public static final int ACCOUNT_FROZEN = 400002;
    public static final int ACCOUNT_PASSWORD_INVALID = 400003;
    public static final int CAPTCHA_FREQUENT = 400407;
    public static final int VERIFICATION_DAY_LIMIT = 400408;
    public static final int VERIFICATION_MONTH_LIMIT = 400409;
    public static final int VERIFICATION_VERIFY_OVER_TIMES = 400410;
    public static final int PERIOD_DISABLE_LOGIN = 400411;
    public static final int SIGN_KEY_ERROR = 400301;
    public static final int BIRTHDAY_ERROR = 400012;
    public static final int SIGN_VERIFY_TIME_FAIL = 400302;
    public static final int SAME_PWD = 400009;
    public static final int THIRD_BOUND = 400010;
    public static final int NO_MORE_TIMES = 400202;

    // 错误返回码
    public static final int ERROR_SYSTEM = 10001;
    public static final int ERROR_JSON = 10002;
    public static final int ERROR_NODATA = 10004;
    public static final int ERROR_NOAUTH = 10005;

    public static final int ERROR_PHONE_INVALID = 20001;
    public static final int ERROR_PSWD_INVALID = 20002;

    public static final int ERROR_CPT_INVALID = 21001;
    public static final int ERROR_CPT_NOSEND = 21002;

    public static final int ERROR_USER_EXIST = 22001;
    public static final int ERROR_USER_NOT_EXIST = 22002;

    public static final int ERROR_APP_INVALID = 23001;

    //app 自定义的一些错误码
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_BINDER = -2;

    /**
     * Shares the value 1 with STATUS_NETWORK_UNAVAILABLE, so a code must be compared only against
     * constants from the same group.
     */
    public static final int NEED_ACCOUNT = 1;
}
