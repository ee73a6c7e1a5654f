package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;

/**
 * Loads the policies for a language, and the result arrives through callBack.
 */
public interface IAboutMode {

    <T> void getPolicy(Context context, String lang, NetCallBack<T> callBack);
}
