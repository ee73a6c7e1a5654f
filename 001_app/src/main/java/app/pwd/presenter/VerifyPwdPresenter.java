/*
 * Links a VerifyPwdView to a PasswordApi model and casts its context to VerifyPwdActivity for the
 * callbacks.
 */
package app.pwd.presenter;

import app.data.ContextHolder;
import app.net.api.PasswordApi;
import app.net.api.impl.PasswordApiImpl;

import com.transsion.xuanniao.lib.user.pwd.view.VerifyPwdActivity;

public class VerifyPwdPresenter extends ContextHolder<VerifyPwdView> {

    public PasswordApi model = new PasswordApiImpl();

    public final VerifyPwdActivity getActivity() {
        return (VerifyPwdActivity) contextProvider.getContext();
    }
}
