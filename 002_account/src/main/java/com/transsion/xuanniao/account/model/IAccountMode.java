/*
 * Network contract for account data: existence checks, profile fetch and update, avatar URL,
 * binding, user name change, and third-party bind, unbind and bind info. Results arrive through
 * NetCallBack, and several methods declare a checked Exception callers must catch.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;

/**
 * Each caller picks T to match the response type its NetCallBack expects.
 */
public interface IAccountMode {

    /**
     * 账号是否存在
     */
    <T> void accountExist(Context mContext, int accountType, String account, NetCallBack<T> callBack);

    <T> void getAccount(Context mContext, NetCallBack<T> callBack) throws Exception;

    <T> void getAvatarUrl(Context context, String extension, Long byteCount, NetCallBack<T> callBack);

    <T> void accountUpdate(Context context, Object object, NetCallBack<T> callBack) throws Exception;

    <T> void accountBind(Context context, BindReq req, NetCallBack<T> callBack) throws Exception;

    <T> void userNameChange(Context mContext, String userName, NetCallBack<T> callBack);

    //for 三方绑定
    <T> void thirdBind(Context mContext, ThirdBindReq req, NetCallBack<T> callBack);

    <T> void thirdUnbind(Context mContext, int type, NetCallBack<T> callBack);

    <T> void getThirdBindInfo(Context mContext, NetCallBack<T> callBack);
}
