/*
 * Callback pair that reports a request's outcome with its ending URL, result, message and tag.
 */
package com.transsion.xuanniao.account.comm.net;

public interface ReqCallBack<T> {

    /**
     * 成功回调
     */
    void onSuccess(String endUrl, T t, String msg, String tag);
    void onFailed(String endUrl, T t,String msg, String tag);
}
