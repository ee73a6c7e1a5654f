/*
 * Checks the user's current password with the server and can also log the user out. verifyPwd
 * shows a wait dialog, encrypts the view's password with RSAEncryptUtil and a fixed key string,
 * and sends it through PwdModel.checkPwd. Its callback reports the outcome through AthenaImpl,
 * hides the dialog, and notifies the view on success or on ACCOUNT_PASSWORD_INVALID; other codes
 * go to NetCallBack's default handling. logout goes through a LoginMode that is created on first
 * use. Every callback returns early once the view is detached, and each onRetry runs its own
 * operation again.
 */
package com.transsion.xuanniao.account.pwd.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.utils.RSAEncryptUtil;
import com.transsion.xuanniao.account.model.ILoginMode;
import com.transsion.xuanniao.account.model.IPwdModel;
import com.transsion.xuanniao.account.model.impl.LoginMode;
import com.transsion.xuanniao.account.model.impl.PwdModel;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPwdPresenter extends BasePresenter<IVerifyPwdView> {
    private IPwdModel    pwdModel  = new PwdModel();
    /**
     * Created by the first logout call and reused by later calls, including retries.
     */
    private ILoginMode   loginMode;
    private String       operation;
    private String       accountId;

    public void verifyPwd() {
        try {
            // The dialog is shown before encryption so that the catch block can hide it if
            // anything throws synchronously.
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
            String password = RSAEncryptUtil.encrypt(getIView().getPassword(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            pwdModel.checkPwd(activity(), password, new NetCallBack<BaseData>(activity(), BaseData.class) {
                @Override
                public void onSuccess(int code, BaseData result, String tag) {
                    if(!isViewAttached()){
                        return;
                    }
                    // Success is reported as 1 with an empty reason before the dialog is hidden
                    // and the view is notified.
                    AthenaImpl.getInstance(activity()).verifyPasswordResult(1, "");
                    activity().hideWaitDialog();
                    getIView().onSuccess();
                }

                @Override
                public void onRetry() {
                    if(!isViewAttached()){
                        return;
                    }
                    // A retry reads and encrypts the password from the view again, so any edit the
                    // user made in the meantime is sent.
                    verifyPwd();
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    if(!isViewAttached()){
                        return;
                    }
                    // Every failure is reported first, with the server code as text. The dialog is
                    // then hidden for all codes, not only for the invalid-password case.
                    AthenaImpl.getInstance(activity()).verifyPasswordResult(0, String.valueOf(data.code));
                    activity().hideWaitDialog();
                    // Only a wrong password is shown through the view; every other code is left to
                    // NetCallBack's default handling.
                    if(data.code==NetworkConstants.ACCOUNT_PASSWORD_INVALID){
                        getIView().showPwdError();
                    }else {
                        super.onFailed(data, tag);
                    }

                }
            });
        } catch (Exception e) {
            // This catches only synchronous exceptions from encryption or from starting the
            // request, and shows a network-unavailable warning for them.
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }


    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Casts the view's context, so the view must be hosted by a VerifyPwdActivity; any other
     * context throws ClassCastException.
     */
    private VerifyPwdActivity activity() {
        return (VerifyPwdActivity) getIView().getContext();
    }

    /**
     * Logout shows no wait dialog and sends no analytics; it only reports the outcome to the view.
     */
    public void logout() {
        if (loginMode == null) {
            loginMode = new LoginMode();
        }
        loginMode.logout(activity(), new NetCallBack<BaseData>(activity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if(!isViewAttached()){
                    return;
                }
                getIView().logoutSuccess();
            }

            @Override
            public void onRetry() {
                if(!isViewAttached()){
                    return;
                }
                // A retry reuses the same LoginMode instance, because it was already created.
                logout();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                // The default failure handling runs before the attach check, so it runs even after
                // the view is detached. Only the logoutFailed call is guarded.
                super.onFailed(data, tag);
                if(!isViewAttached()){
                    return;
                }
                getIView().logoutFailed();
            }
        });
    }
}
