/*
 * Lets the binding presenter read the form's name, email and phone and report a successful save.
 */
package com.transsion.xuanniao.account.bind.contact.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IBindingEmergencyContactView extends IView {
    String getUserName();
    String getEmail();
    String getPhone();
    CharSequence getEditPhone();
    void onSuccess();
}
