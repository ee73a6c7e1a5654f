/*
 * Sends an ApplyKeyReq, and the outcome arrives through the given NetCallBack.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;

public interface IApplyKeyMode {
    <T> void applyKey(Context context, ApplyKeyReq req, NetCallBack<T> callBack);
}
