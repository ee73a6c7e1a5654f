/*
 * Contract for emergency contacts. Add takes an AddContactReq, update takes an UpdateContactReq,
 * remove goes by id, and getContacts lists all. None declares a checked exception, and results
 * come through NetCallBack.
 */
package com.transsion.xuanniao.account.model;

import android.content.Context;

import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;

public interface IEmergencyContactMode {
    <T> void addContact(Context context, AddContactReq req, NetCallBack<T> callBack);
    <T> void removeContact(Context context, String id, NetCallBack<T> callBack);
    <T> void updateContact(Context context, UpdateContactReq req, NetCallBack<T> callBack);
    <T> void getContacts(Context context, NetCallBack<T> callBack);
}
