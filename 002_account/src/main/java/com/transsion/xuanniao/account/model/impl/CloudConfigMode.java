/*
 * Fetches the cloud configuration by building a ConfigReq from the context and posting it; the
 * callback receives the response.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.model.ICloudConfigMode;
import com.transsion.xuanniao.account.model.data.ConfigReq;

public class CloudConfigMode implements ICloudConfigMode {

    @Override
    public <T> void getCloudConfig(Context context, NetCallBack<T> callBack) {
        // The request body is built entirely by ConfigReq.generateReq from the context; the caller
        // supplies no fields.
        ConfigReq req = ConfigReq.generateReq(context);
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/app/cloud/config", req, callBack);
    }
}
