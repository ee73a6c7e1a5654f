/*
 * fingerBind and fingerUnbind both take a FingerReq, declare a checked Exception and report
 * through NetCallBack.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.FingerReq;

public interface IFingerMode {
    <T> void fingerBind(Context mContext, FingerReq req, NetCallBack<T> callBack) throws Exception;
    <T> void fingerUnbind(Context mContext, FingerReq req, NetCallBack<T> callBack) throws Exception;
}
