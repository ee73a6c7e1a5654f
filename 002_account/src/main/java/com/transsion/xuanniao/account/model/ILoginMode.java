package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;
import com.transsion.xuanniao.account.model.data.LoginThirdReq;

/**
 * 账号登录相关
 */
public interface ILoginMode {
    <T> void loginByPwdWithCaptcha(final Context context, LoginCaptchaReq req, NetCallBack<T> callBack) throws Exception;

    <T> void loginByVerificationCode(final Context context, LoginByCodeReq req, NetCallBack<T> callBack) throws Exception;

    <T> void refreshToken(final Context context, String tokenRefresh, NetCallBack<T> callBack);

    <T> void logout(final Context context, NetCallBack<T> callBack);

    <T> void loginByThird(final Context context, LoginThirdReq req, NetCallBack<T> callBack) throws Exception;
}
