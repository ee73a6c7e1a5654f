/*
 * View contract for checking a password: supplies the entered password and receives verification
 * and logout results.
 */
package com.transsion.xuanniao.account.pwd.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IVerifyPwdView extends IView {
    String getPassword();
    void onSuccess();
    void logoutSuccess();
    void logoutFailed();
    void showPwdError();
}
