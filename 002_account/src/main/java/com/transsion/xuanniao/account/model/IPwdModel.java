package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;

/**
 * 账号密码设置、校验、修改相关
 */
public interface IPwdModel {

    <T> void setPwd(final Context context, ResetPwdReq req, NetCallBack<T> callBack) throws Exception;

    <T> void setPwd(final Context context, String password, NetCallBack<T> callBack) throws Exception;

    <T> void checkPwd(Context context, String pwd, NetCallBack<T> callBack) throws Exception;

    <T> void changePwd(Context context, String oldPwd, String password, NetCallBack<T> callBack) throws Exception;
}
