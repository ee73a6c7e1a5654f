/*
 * Holds a login or registration result: the issued tokens, the account profile, and the list of
 * third-party apps the account has been authorized to, each as a nested Serializable holder.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginRes extends BaseEncryptRes implements Serializable {
    public static final String REGISTER = "REGISTER";
    public static final String LOGIN = "LOGIN";

    public SdkToken token;
    public AccountRes account;
    public ArrayList<AuthorizeThird> loginedThird;

    public ArrayList<AuthorizeThird> getLoginedThird() {
        return loginedThird;
    }

    public void setLoginedThird(ArrayList<AuthorizeThird> loginedThird) {
        this.loginedThird = loginedThird;
    }

    /**
     * Describes one authorization of the internal account to a third-party app, identified by that
     * app's id and the openid it received.
     */
    public static class AuthorizeThird implements Serializable {
        public Long accountId; //内部账号id
        public String openId; //授权到第三方应用后获取的用户的openid标识
        public String displayName; //第三方用户名称
        public String appId; //目标第三方应用id
    }

    public static class SdkToken implements Serializable {
        public String accessToken;
        public String refreshToken;
        public String authTicket;
        public String eventType;
    }
}
