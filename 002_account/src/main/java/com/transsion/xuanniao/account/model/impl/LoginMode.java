/*
 * Builds each sign-in, token refresh and sign-out request and posts it through a new NetWorkProxy.
 * Password and third-party sign-in share one pattern: a fresh cipher from TeeManager is stored on
 * the callback, the body is passed through CommReq.generateReq, and the path is picked by the same
 * TEE check that generateReq makes. That way an encrypted CommReq goes to the encrypted path and a
 * plain body to the plain one. Code sign-in, refresh and logout post their bodies unwrapped.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.ILoginMode;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;
import com.transsion.xuanniao.account.model.data.LoginThirdReq;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in requests. Password and third-party sign-in have a "-crypt" twin, chosen when TEE is
 * enabled, as in AccountMode.
 */
public class LoginMode implements ILoginMode {

    @Override
    public <T> void loginByPwdWithCaptcha(Context context, LoginCaptchaReq req, NetCallBack<T> callBack) throws Exception {
        // A cipher is made even with TEE off; generateReq then returns the request untouched and
        // the cipher goes unused.
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, req);
        NetWorkProxy proxy = new NetWorkProxy(context);
        // Repeats the check inside generateReq so the path matches the body's form: a CommReq with
        // requestData and verifyId, or the bare LoginCaptchaReq.
        if (TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/login/login-by-password-with-captcha-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/login/login-by-password-with-captcha", finalReq, callBack);
        }
    }

    @Override
    public <T> void loginByVerificationCode(Context context, LoginByCodeReq req, NetCallBack<T> callBack) {
        new NetWorkProxy(context).requestPost("/sdk/login/login-by-verificationcode", req, callBack);
    }

    @Override
    public <T> void refreshToken(Context context, String tokenRefresh, NetCallBack<T> callBack) {
        // The refresh token is sent in a one-entry map under the key refreshToken.
        Map<String, Object> map = new HashMap<>();
        map.put("refreshToken", tokenRefresh);
        new NetWorkProxy(context).requestPost("/sdk/login/refresh-token", map, callBack);
    }

    @Override
    public <T> void logout(Context context, NetCallBack<T> callBack) {
        // Logout sends an empty map as its body rather than null.
        new NetWorkProxy(context).requestPost("/sdk/login/logout", new HashMap<String, Object>(), callBack);
    }

    @Override
    public <T> void loginByThird(Context context, LoginThirdReq req, NetCallBack<T> callBack) throws Exception {
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, req);
        NetWorkProxy proxy = new NetWorkProxy(context);
        if (TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/login/login-by-third-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/login/login-by-third", finalReq, callBack);
        }
    }
}
