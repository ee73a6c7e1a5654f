/*
 * Sends password requests: reset with a ResetPwdReq, verify, change, and set a new password. Each
 * method takes a CipherHelper from TeeManager, sets it on the callback, and wraps the body with
 * CommReq.generateReq. It then posts to the "-crypt" path when TeeManager reports TEE enabled, or
 * to the plain path otherwise. Any exception from cipher creation or wrapping reaches the caller
 * before a request is sent.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.IPwdModel;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;

import java.util.HashMap;
import java.util.Map;

public class PwdModel implements IPwdModel {

    @Override
    public <T> void setPwd(Context context, ResetPwdReq req, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        // The client id is written into the caller's request before wrapping, so it is already set
        // when CommReq builds the final body.
        req.clientId = XNApiManager.instance().getClientId();
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, req);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/password/reset-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/password/reset", finalReq, callBack);
        }
    }

    @Override
    public <T> void checkPwd(Context context, String pwd, NetCallBack<T> callBack) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("password", pwd);
        // The verify id is the current time in milliseconds as a decimal string. The same string
        // goes into both the body map and the helper, so the request and the callback's helper
        // carry one shared value.
        String verifyId = String.valueOf(System.currentTimeMillis());
        map.put("verifyId", verifyId);
        CipherHelper helper = TeeManager.instance().generateCipher();
        // This is the only method here that sets a verify id on the helper, and it does so before
        // the helper is attached to the callback.
        helper.setVerifyId(verifyId);
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, map);
        NetWorkProxy proxy = new NetWorkProxy(context);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/password/verify-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/password/verify", finalReq, callBack);
        }
    }

    @Override
    public <T> void changePwd(Context context, String originalPwd, String pwd, NetCallBack<T> callBack) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("originalPassword", originalPwd); //旧密码
        map.put("password", pwd);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        // Old and new passwords travel together in one wrapped body, posted to change-crypt or
        // change.
        Object finalReq = CommReq.generateReq(context, helper, map);
        NetWorkProxy proxy = new NetWorkProxy(context);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/password/change-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/password/change", finalReq, callBack);
        }
    }

    @Override
    public <T> void setPwd(Context context, String pwd, NetCallBack<T> callBack) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("password", pwd);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, map);
        NetWorkProxy proxy = new NetWorkProxy(context);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/password/new-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/password/new", finalReq, callBack);
        }
    }
}
