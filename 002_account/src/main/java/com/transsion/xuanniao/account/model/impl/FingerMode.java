/*
 * Posts fingerprint bind and unbind requests. Each call gets a fresh cipher from TeeManager, sets
 * it on the callback before the request starts, then posts whatever CommReq.generateReq returns.
 * Unlike LoginMode, the path does not depend on TEE state: with TEE off, the bare FingerReq goes
 * to the same path.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.IFingerMode;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.FingerReq;

/** Fingerprint binding; these endpoints exist only as "-crypt" paths. */
public class FingerMode implements IFingerMode {

    @Override
    public <T> void fingerBind(Context context, FingerReq req, NetCallBack<T> callBack) throws Exception {
        CipherHelper helper = TeeManager.instance().generateCipher();
        // Set before posting, so the callback already holds this request's cipher when the reply
        // arrives.
        callBack.setCipherHelper(helper);
        new NetWorkProxy(context).requestPost("/sdk/login/finger-bind-crypt", CommReq.generateReq(context, helper, req), callBack);
    }

    @Override
    public <T> void fingerUnbind(Context context, FingerReq req, NetCallBack<T> callBack) throws Exception {
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        new NetWorkProxy(context).requestPost("/sdk/login/finger-unbind-crypt", CommReq.generateReq(context, helper, req), callBack);
    }
}
