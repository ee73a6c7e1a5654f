/*
 * Issues the account server calls: existence check, profile read and update, avatar upload URL,
 * phone or email binding, username change, and third-party bind, unbind and listing. Each method
 * builds its own NetWorkProxy and passes the caller's callback to exactly one request. The
 * profile, update and bind methods first take a CipherHelper from TeeManager and attach it to the
 * callback. They then wrap the body with CommReq.generateReq and post to the "-crypt" path when
 * TeeManager reports TEE enabled, or to the plain path otherwise. The remaining methods send their
 * maps or request objects without wrapping or a helper.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;

import java.util.HashMap;
import java.util.Map;

public class AccountMode implements IAccountMode {

    @Override
    public <T> void accountExist(Context context, int accountType, String account, NetCallBack<T> callBack) {
        Map<String, Object> bodyMap = new HashMap<>();
        // The body's field name comes from GlobalConstant.getAccountKey for the given type, so one
        // method serves every account kind that mapping knows; the client id from XNApiManager is
        // added beside it.
        bodyMap.put(GlobalConstant.getAccountKey(accountType), account);
        bodyMap.put("clientId", XNApiManager.instance().getClientId());
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/sdk/account/get-anemic-phone-email", bodyMap, callBack);
    }

    @Override
    public <T> void getAccount(Context context, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        HashMap<String, String> bodyMap = new HashMap<>();
        // The body holds one fixed sign entry. The crypt branch posts it wrapped by CommReq, while
        // the plain branch sends this same unwrapped map as GET parameters.
        bodyMap.put("sign", "sign");
        Object finalReq = CommReq.generateReq(context, helper, bodyMap);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/account/get-profile-crypt", finalReq, callBack);
        } else {
            proxy.requestGet("/sdk/account/get-profile", bodyMap, callBack);
        }
    }

    @Override
    public <T> void getAvatarUrl(Context context, String extension, Long byteCount, NetCallBack<T> callBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("extension", extension);
        // The boxed byteCount is stored as given, so a null count ends up in the body as a null
        // value.
        map.put("byteCount", byteCount);
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/sdk/account/generate-avatar-url", map, callBack);
    }

    @Override
    public <T> void accountUpdate(Context context, Object req, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        // Unlike getAccount, both branches post the wrapped finalReq; only the endpoint path
        // depends on the TEE check.
        Object finalReq = CommReq.generateReq(context, helper, req);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/account/update-profile-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/account/update-profile", finalReq, callBack);
        }
    }

    @Override
    public <T> void accountBind(Context context, BindReq req, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        // The BindReq goes through the same wrap-then-choose-path flow as the profile update, with
        // the helper already on the callback.
        Object finalReq = CommReq.generateReq(context, helper, req);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/sdk/account/bind-phone-email-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/sdk/account/bind-phone-email", finalReq, callBack);
        }
    }

    @Override
    public <T> void userNameChange(Context context, String username, NetCallBack<T> callBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/sdk/account/username-change", map, callBack);
    }

    @Override
    public <T> void thirdBind(Context context, ThirdBindReq req, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        // The ThirdBindReq is posted as it is, with no cipher helper set on the callback.
        proxy.requestPost("/app/account/third-bind", req, callBack);
    }

    @Override
    public <T> void thirdUnbind(Context context, int thirdType, NetCallBack<T> callBack) {
        Map<String, Object> map = new HashMap<>();
        // The int third-party type is boxed into the body map under thirdType.
        map.put("thirdType", thirdType);
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/app/account/third-unbind", map, callBack);
    }

    @Override
    public <T> void getThirdBindInfo(Context context, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        // Null is given as the parameter map, so this method adds no query parameters of its own.
        proxy.requestGet("/app/account/third-list", null, callBack);
    }
}
