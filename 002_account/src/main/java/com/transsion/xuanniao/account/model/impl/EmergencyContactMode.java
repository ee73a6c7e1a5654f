/*
 * Manages emergency contacts on the server: add, update, remove and list. Each method opens its
 * own NetWorkProxy and sends one request without a cipher helper or TEE check, so request objects
 * and id maps go out as they are.
 */
package com.transsion.xuanniao.account.model.impl;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.model.IEmergencyContactMode;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;

import java.util.HashMap;
import java.util.Map;

public class EmergencyContactMode implements IEmergencyContactMode {

    @Override
    public <T> void addContact(Context context, AddContactReq req, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        // The AddContactReq is posted unchanged; any validation of its fields is left to the
        // request object and the server.
        proxy.requestPost("/app/contact/new", req, callBack);
    }

    @Override
    public <T> void removeContact(Context context, String id, NetCallBack<T> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        NetWorkProxy proxy = new NetWorkProxy(context);
        // Only the contact id is sent, wrapped in a single-entry map.
        proxy.requestPost("/app/contact/remove", map, callBack);
    }

    @Override
    public <T> void updateContact(Context context, UpdateContactReq req, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/app/contact/update", req, callBack);
    }

    @Override
    public <T> void getContacts(Context context, NetCallBack<T> callBack) {
        NetWorkProxy proxy = new NetWorkProxy(context);
        // Null stands in for the parameter map, so the list GET carries no parameters from this
        // method.
        proxy.requestGet("/app/contact/list", null, callBack);
    }
}
