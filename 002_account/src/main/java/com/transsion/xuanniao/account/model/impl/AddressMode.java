/*
 * Sends the address book calls to the server. Adding, updating and listing take a CipherHelper
 * from TeeManager, attach it to the callback, and wrap the body with CommReq.generateReq. They
 * then choose the "-crypt" endpoint when TeeManager reports TEE enabled, and the plain one
 * otherwise. Removal posts a bare id map without a helper.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.IAddressMode;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;
import java.util.Map;

public class AddressMode implements IAddressMode {

    @Override
    public <T> void addAddress(Context context, AddAddressReq req, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        // Both branches post the same wrapped request; only the path changes with the TEE check,
        // and updateAddress below repeats this flow for the update endpoints.
        Object finalReq = CommReq.generateReq(context, helper, req);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/app/address/new-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/app/address/new", finalReq, callBack);
        }
    }

    @Override
    public <T> void removeAddress(Context context, String id, NetCallBack<T> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        NetWorkProxy proxy = new NetWorkProxy(context);
        // Removal sends only the id, unwrapped, and sets no cipher helper on the callback.
        proxy.requestPost("/app/address/remove", map, callBack);
    }

    @Override
    public <T> void updateAddress(Context context, AddAddressReq req, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        Object finalReq = CommReq.generateReq(context, helper, req);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/app/address/update-crypt", finalReq, callBack);
        } else {
            proxy.requestPost("/app/address/update", finalReq, callBack);
        }
    }

    @Override
    public <T> void getAddresses(Context context, NetCallBack<T> callBack) throws Exception {
        NetWorkProxy proxy = new NetWorkProxy(context);
        CipherHelper helper = TeeManager.instance().generateCipher();
        callBack.setCipherHelper(helper);
        HashMap<String, String> bodyMap = new HashMap<>();
        // The list request carries one fixed sign entry. Wrapped, it is posted to list-crypt;
        // otherwise the unwrapped map is sent as GET parameters to the plain list path.
        bodyMap.put("sign", "sign");
        Object finalReq = CommReq.generateReq(context, helper, bodyMap);
        if(TeeManager.instance().isTeeEnable()) {
            proxy.requestPost("/app/address/list-crypt", finalReq, callBack);
        } else {
            proxy.requestGet("/app/address/list", bodyMap, callBack);
        }
    }
}
