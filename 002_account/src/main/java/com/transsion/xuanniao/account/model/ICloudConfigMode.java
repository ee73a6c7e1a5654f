/*
 * Fetches cloud configuration and passes the result to NetCallBack.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;

public interface ICloudConfigMode {

    <T> void getCloudConfig(Context mContext, NetCallBack<T> callBack);
}
