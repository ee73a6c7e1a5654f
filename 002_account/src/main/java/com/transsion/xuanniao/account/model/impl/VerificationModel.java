/*
 * Requests captchas and verification codes, stamping each with the scene given at construction.
 * Code acquisition and captcha requests go out as plain bodies. verifyCode follows the same cipher
 * and CommReq pattern as password sign-in, posting to the encrypted path only when TEE is enabled.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.IVerificationModel;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;

import java.util.HashMap;
import java.util.Map;

/** Captchas and verification codes for one scene (GlobalConstant.SCENE_*). */
public class VerificationModel implements IVerificationModel {
    private final String scene;

    public VerificationModel(String scene) {
        this.scene = scene;
    }

    /** Sent by SMS to a phone, by e-mail otherwise. */
    @Override
    public <T> void acquireCode(Context context, AcquireCodeReq req, NetCallBack<T> callBack) {
        // Overwrites any scene and type the caller set. The type depends on the phone alone: a
        // request with both phone and e-mail gets VERIFICATION_SMS, and one with neither gets
        // VERIFICATION_EMS.
        req.scene = scene;
        req.type = TextUtils.isEmpty(req.getPhone()) ? GlobalConstant.VERIFICATION_EMS : GlobalConstant.VERIFICATION_SMS;
        new NetWorkProxy(context).requestPost("/sdk/verification/acquire-code", req, callBack);
    }

    @Override
    public <T> void verifyCode(Context context, VerifyCodeReq req, NetCallBack<T> callBack) throws Exception {
        // Fresh cipher per check, kept on the callback; generateReq uses it only when TEE is on.
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, req);
        NetWorkProxy proxy = new NetWorkProxy(context);
        if (TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/verification/verify-code-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/verification/verify-code", finalReq, callBack);
        }
    }

    @Override
    public <T> void acquireCaptcha(Context context, NetCallBack<T> callBack) {
        // The captcha request has no body class; a map carries the scene and the image type.
        Map<String, Object> map = new HashMap<>();
        map.put("scene", scene);
        map.put("type", GlobalConstant.VERIFICATION_IMG);
        new NetWorkProxy(context).requestPost("/sdk/verification/acquire-captcha", map, callBack);
    }
}
