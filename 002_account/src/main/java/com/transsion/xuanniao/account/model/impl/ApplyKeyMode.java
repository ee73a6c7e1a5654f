/*
 * Requests a key from the server by stamping the device id onto the caller's ApplyKeyReq and
 * posting it through NetWorkProxy.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.net.Utils;
import com.transsion.xuanniao.account.model.IApplyKeyMode;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

public class ApplyKeyMode implements IApplyKeyMode {
    @Override
    public <T> void applyKey(Context context, ApplyKeyReq req, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        // The caller's request object is changed in place, so any deviceId it held is replaced by
        // the value from Utils before the post.
        req.deviceId = Utils.getDeviceId(context);
        proxy.requestPost("/sdk/config/apply-key", req, callBack);
    }
}
