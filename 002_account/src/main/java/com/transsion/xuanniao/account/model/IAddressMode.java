/*
 * Contract for saved addresses. Add and update take an AddAddressReq, removal goes by id, and
 * getAddresses lists them, with results through NetCallBack.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.AddAddressReq;

public interface IAddressMode {

    <T> void addAddress(Context context, AddAddressReq req, NetCallBack<T> callBack) throws Exception;

    <T> void removeAddress(Context context, String id, NetCallBack<T> callBack);

    <T> void updateAddress(Context context, AddAddressReq req, NetCallBack<T> callBack) throws Exception;

    <T> void getAddresses(Context context, NetCallBack<T> callBack) throws Exception;
}
