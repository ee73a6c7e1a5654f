/*
 * Fetches the policy text for one language with a single GET through a fresh NetWorkProxy, and the
 * caller's callback receives the response.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.model.IAboutMode;

import java.util.HashMap;

public class AboutMode implements IAboutMode {

    @Override
    public <T> void getPolicy(Context context, String lang, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        HashMap<String, String> map = new HashMap<>();
        // Every plus sign becomes a hyphen, so "zh+CN" is sent as "zh-CN"; a null lang throws
        // here, before any request is made.
        map.put("language", lang.replaceAll("\\+", "-"));
        proxy.requestGet("/app/policy/get", map, callBack);
    }
}
