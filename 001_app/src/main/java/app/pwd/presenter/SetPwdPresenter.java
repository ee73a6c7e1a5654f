/*
 * Carries the state of setting a password, namely an account, the old password and account data,
 * next to a PasswordApi model, and gives the response callbacks typed access to the host activity.
 */
package app.pwd.presenter;

import app.data.ContextHolder;
import app.net.api.PasswordApi;
import app.net.api.impl.PasswordApiImpl;

import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.user.pwd.view.SetPwdActivity;

public class SetPwdPresenter extends ContextHolder<SetPwdView> {

    public PasswordApi model = new PasswordApiImpl();

    //账号基本信息
    public String account;
    public String oldPwd;
    public Register.Data data;

    /**
     * The cast assumes the view's context is a SetPwdActivity; any other context throws
     * ClassCastException.
     */
    public final SetPwdActivity getActivity() {
        return (SetPwdActivity) contextProvider.getContext();
    }

}
