/*
 * Server path constants for the account service and a helper that turns a path into a full URL.
 * Each constant is a relative path; getUrl prepends the account host taken from UrlHost. Several
 * operations come in pairs, a plain path and one ending in "-crypt", and callers choose which of
 * the two to request. The paths are grouped by prefix: "/sdk" for login, verification, profile and
 * password calls, "/app" for contacts, addresses, third-party links, policy and cloud config, and
 * "/oauth" and "/client" for the authorization-code and token steps.
 */
package com.transsion.xuanniao.account.comm.net;

import tech.palm.lib.net.UrlHost;

public class UrlFactory {

    /**
     * Every constant begins with "/" and is joined to the host with no separator, so new paths
     * must keep that leading slash.
     */
    public static final String ACCOUNT_EXISTS = "/sdk/account/get-anemic-phone-email";

    public static final String ACQUIRE_CODE = "/sdk/verification/acquire-code";

    public static final String VERIFY_CODE = "/sdk/verification/verify-code";

    /**
     * Encrypted variant of VERIFY_CODE; the same "-crypt" suffix pattern repeats for login, bind,
     * profile, password and address calls below.
     */
    public static final String VERIFY_CODE_CRYPT = "/sdk/verification/verify-code-crypt";

    public static final String ACQUIRE_CAPTCHA = "/sdk/verification/acquire-captcha";

    public static final String VERIFY_CAPTCHA = "/sdk/verification/verify-captcha";

    public static final String LOGIN_BY_PWD_CAPTCHA_CRYPT = "/sdk/login/login-by-password-with-captcha-crypt";

    public static final String LOGIN_BY_PWD_CAPTCHA = "/sdk/login/login-by-password-with-captcha";

    public static final String LOGIN_BY_SMS = "/sdk/login/login-by-verificationcode";

    public static final String LOGOUT = "/sdk/login/logout";

    public static final String LOGIN_REFRESH = "/sdk/login/refresh-token";

    public static final String ACCOUNT_BIND_CRYPT = "/sdk/account/bind-phone-email-crypt";

    public static final String ACCOUNT_BIND = "/sdk/account/bind-phone-email";

    public static final String AVATAR_URL = "/sdk/account/generate-avatar-url";

    public static final String ACCOUNT_GET_CRYPT = "/sdk/account/get-profile-crypt";

    public static final String ACCOUNT_GET = "/sdk/account/get-profile";

    public static final String ACCOUNT_UPDATE_CRYPT = "/sdk/account/update-profile-crypt";

    public static final String ACCOUNT_UPDATE = "/sdk/account/update-profile";

    public static final String RESET_PWD_CRYPT = "/sdk/password/reset-crypt";

    public static final String RESET_PWD = "/sdk/password/reset";

    public static final String CHECK_PWD_CRYPT = "/sdk/password/verify-crypt";

    public static final String CHECK_PWD = "/sdk/password/verify";

    public static final String CHANGE_PWD_CRYPT = "/sdk/password/change-crypt";

    public static final String CHANGE_PWD = "/sdk/password/change";

    /**
     * Third-party bind and unbind have no "-crypt" counterpart here.
     */
    public static final String THIRD_BIND = "/app/account/third-bind";
    public static final String THIRD_UNBIND = "/app/account/third-unbind";


    /**
     * contacts
     */
    //add
    public static final String CONTACT_ADD = "/app/contact/new";

    //remove
    public static final String CONTACT_REMOVE = "/app/contact/remove";

    //update
    public static final String CONTACT_UPDATE = "/app/contact/update";

    //get
    public static final String CONTACT_LIST = "/app/contact/list";



    /**
     * Plain and crypt forms for setting a new password, alongside RESET_PWD and CHANGE_PWD above.
     */
    public static final String PASSWORD_NEW_CRYPT = "/sdk/password/new-crypt";

    public static final String PASSWORD_NEW = "/sdk/password/new";

    //update address
    public static final String ADDRESS_UPDATE_CRYPT = "/app/address/update-crypt";
    public static final String ADDRESS_UPDATE = "/app/address/update";

    //new address
    public static final String ADDRESS_NEW_CRYPT = "/app/address/new-crypt";
    public static final String ADDRESS_NEW = "/app/address/new";

    //list address
    public static final String ADDRESS_LIST_CRYPT = "/app/address/list-crypt";
    public static final String ADDRESS_LIST = "/app/address/list";

    //address remove
    public static final String ADDRESS_REMOVE = "/app/address/remove";

    //third list
    public static final String ACCOUNT_THIRD_LIST = "/app/account/third-list";

    /**
     * Other
     */
    //privacy policy
    public static final String POLICY = "/app/policy/get";



    /**
     * Config endpoints; APPLY_KEY sits under "/sdk" while CLOUD_CONFIG sits under "/app".
     */
    public static final String APPLY_KEY = "/sdk/config/apply-key";
    public static final String CLOUD_CONFIG = "/app/cloud/config";

    public static final String LOGIN_BY_THIRD_CRYPT = "/sdk/login/login-by-third-crypt";


    public static final String LOGIN_BY_THIRD = "/sdk/login/login-by-third";

    public static final String USER_NAME_CHANGE = "/sdk/account/username-change";

    /**
     * OAuth paths use their own "/oauth" and "/client" prefixes, yet getUrl still joins them to
     * the same account host.
     */
    public static final String PATH_AUTH_CODE = "/oauth/authorize";

    public static final String PATH_AUTH_CODE_CONFIRM = "/oauth/authorize_confirm";

    public static final String PATH_ACCESS_TOKEN = "/client/token";


    /**
     * The fingerprint bind, unbind and login paths exist only in their "-crypt" form.
     */
    public static final String FINGER_BIND = "/sdk/login/finger-bind-crypt";

    public static final String FINGER_UNBIND = "/sdk/login/finger-unbind-crypt";

    public static final String LOGIN_BY_FINGER_CRYPT = "/sdk/login/login-by-finger-crypt";


    /**
     * Plain concatenation with no validation: getUrl(LOGOUT) yields the account host followed
     * directly by "/sdk/login/logout", and a null path appends the text "null".
     */
    public static String getUrl(String path) {
        return UrlHost.getAccountHost() + path;
    }
}
