/*
 * Sends a new password to the server by one of two paths, chosen by the isReset flag. The plain
 * path sends only the encrypted password. The reset path builds a request that also carries the
 * phone, email, ticket and verification code set earlier through the setters. Both paths show a
 * wait dialog, encrypt the view's password with RSAEncryptUtil and a fixed key string, and hand a
 * NetCallBack to PwdModel. The callbacks report results through AthenaImpl, hide the dialog and
 * notify the view on success or a same-password error, and leave other failures to NetCallBack's
 * own onFailed. The setters must run before setNewPwd, because each request reads the fields when
 * it is built.
 */
package com.transsion.xuanniao.account.pwd.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.utils.RSAEncryptUtil;
import com.transsion.xuanniao.account.model.IPwdModel;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;
import com.transsion.xuanniao.account.model.impl.PwdModel;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SetPwdViewPresenter extends BasePresenter<ISetPwdView> {


    /**
     * Model that makes the network calls for both paths; it is created together with the
     * presenter.
     */
    private IPwdModel pwdModel    = new PwdModel();
    /**
     * Affects only analytics: when true, the plain path also reports its result through
     * changePwdResult.
     */
    private boolean   isChangePwd;
    /**
     * Chooses the path inside setNewPwd: true sends a reset request with the verification fields,
     * false sends the plain set.
     */
    private boolean   isReset;
    private String    phone;
    private String    email;
    /**
     * Ticket and verification code are read only by resetPwd and have no getters here.
     */
    private String    ticket;
    private String    verificationCode;

    /**
     * Entry point, which is also called again from onRetry in both callbacks. A retry therefore
     * chooses the path again and reads the password from the view again.
     */
    public void setNewPwd() {
        if (isReset) {
            resetPwd();
            return;
        }
        setPwd();
    }

    /**
     * Plain path: only the encrypted password is sent, and no phone, email or code goes with it.
     */
    private void setPwd() {
        try {
            // The dialog is shown first so that the catch block below can hide it if encryption or
            // starting the request throws.
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
            // Only the encrypted form of the view's password reaches the model, never the plain
            // text.
            String password = RSAEncryptUtil.encrypt(getIView().getPwd(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            pwdModel.setPwd(activity(), password, new NetCallBack<BaseEncryptRes>(activity(), BaseEncryptRes.class) {
                @Override
                public void onSuccess(int code, BaseEncryptRes result, String tag) {
                    // Each callback returns early once the view is detached, so neither the dialog
                    // nor the view is touched after the screen is gone.
                    if(!isViewAttached()){
                        return;
                    }
                    activity().hideWaitDialog();
                    getIView().setPwdSuccess();
                    // The result is sent as 1 with an empty reason on success. Failures below send
                    // 0 with the server code as text: for example, a code of 42 is sent as "42".
                    if (isReset) {
                        AthenaImpl.getInstance(activity()).resetFinish(1, "");
                    }
                    if (isChangePwd) {
                        AthenaImpl.getInstance(activity()).changePwdResult(1, "");
                    }
                }

                @Override
                public void onRetry() {
                    if(!isViewAttached()){
                        return;
                    }
                    // This calls setNewPwd instead of setPwd, so a retry follows whatever isReset
                    // holds at that moment.
                    setNewPwd();
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    if(!isViewAttached()){
                        return;
                    }
                    // Analytics are sent before the branch, so same-password failures and all
                    // other failures are both reported.
                    if (isReset) {
                        AthenaImpl.getInstance(activity()).resetFinish(0, String.valueOf(data.code));
                    }
                    if (isChangePwd) {
                        AthenaImpl.getInstance(activity()).changePwdResult(0, String.valueOf(data.code));
                    }
                    // SAME_PWD is the only code handled here: the dialog is hidden and the view
                    // shows its own message. Any other code goes to NetCallBack's default
                    // handling.
                    if(data.code==NetworkConstants.SAME_PWD){
                        activity().hideWaitDialog();
                        getIView().samePwdError();
                    }else {
                        super.onFailed(data, tag);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Reset path: builds a ResetPwdReq from the fields stored before the call, and any field never
     * set is sent as null.
     */
    private void resetPwd() {
        try {
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
            ResetPwdReq resetPwdReq= new ResetPwdReq();
            resetPwdReq.email=email;
            resetPwdReq.phone=phone;
            resetPwdReq.ticket=ticket;
            resetPwdReq.verificationCode=verificationCode;
            // The password is encrypted with the same key string as the plain path before it is
            // placed in the request.
            resetPwdReq.password= RSAEncryptUtil.encrypt(getIView().getPwd(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            // This is the same model method, passed the whole request object instead of just the
            // encrypted string.
            pwdModel.setPwd(activity(),resetPwdReq, new NetCallBack<BaseEncryptRes>(activity(), BaseEncryptRes.class) {
                @Override
                public void onSuccess(int code, BaseEncryptRes result, String tag) {
                    if(!isViewAttached()){
                        return;
                    }
                    activity().hideWaitDialog();
                    getIView().setPwdSuccess();
                    // Only resetFinish is reported on this path; changePwdResult is never sent
                    // here, even when isChangePwd is true.
                    if (isReset) {
                        AthenaImpl.getInstance(activity()).resetFinish(1, "");
                    }
                }
                @Override
                public void onRetry() {
                    if(!isViewAttached()){
                        return;
                    }
                    setNewPwd();
                }
                @Override
                public void onFailed(BaseData data, String tag) {
                    if(!isViewAttached()){
                        return;
                    }
                    // The reset failure is reported with the server code as text before the
                    // SAME_PWD branch is chosen.
                    if(isReset){
                        AthenaImpl.getInstance(activity()).resetFinish(0,String.valueOf(data.code));
                    }
                    if(data.code==NetworkConstants.SAME_PWD){
                        activity().hideWaitDialog();
                        getIView().samePwdError();
                    }else {
                        super.onFailed(data, tag);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Casts the view's context, so the view must be attached and hosted by a SetPwdActivity; any
     * other context throws ClassCastException.
     */
    private SetPwdActivity activity() {
        return (SetPwdActivity) getIView().getContext();
    }

    public boolean isChangePwd() {
        return isChangePwd;
    }

    public void setChangePwd(boolean changePwd) {
        isChangePwd = changePwd;
    }

    public boolean isReset() {
        return isReset;
    }

    /**
     * Read on every setNewPwd call, so changing it between a call and its retry switches the retry
     * to the other path.
     */
    public void setReset(boolean reset) {
        isReset = reset;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
