/*
 * View contract for setting a password: supplies entered passwords and receives success or
 * same-password results.
 */
package com.transsion.xuanniao.account.pwd.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface ISetPwdView extends IView {
    String getPwd();
    String getConfirmPwd();
    void   setPwdSuccess();
    void   samePwdError();
}
