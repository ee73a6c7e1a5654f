package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;

/**
 * Verification code and captcha requests. Only verifyCode declares Exception.
 */
public interface IVerificationModel {

    /**
     * 获取验证码
     * @param context
     * @param req
     * @param callBack
     */
    <T> void acquireCode(Context context, AcquireCodeReq req, NetCallBack<T> callBack);

    /**
     * 验证验证码结果
     * @param context
     * @param req
     * @param callBack
     * @throws Exception
     */
    <T> void verifyCode(Context context, VerifyCodeReq req, NetCallBack<T> callBack) throws Exception;

    /**
     * 获取验证码图片
     * @param context
     */
    <T> void acquireCaptcha(Context context, NetCallBack<T> callBack);
}
