/*
 * Keeps the inputs of an account check with an AccountApi model and gives
 * VerifyAccountResponseCallback typed access to the VerifyAccountActivity behind the view.
 */
package app.verify.presenter;

import app.data.ContextHolder;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;

import com.transsion.xuanniao.lib.user.verify.view.VerifyAccountActivity;

public class VerifyAccountPresenter extends ContextHolder<VerifyAccountView> {

    public AccountApi model = new AccountApiImpl();

    //国家码
    public String countryCode = "86";

    public int type;

    /**
     * Boxed, so null until a caller sets it.
     */
    public Boolean flag;

    public String account;

    public String ticket;
    public String title;
    public String scene;
    public boolean showSwitch;

    /**
     * The cast assumes the view's context is a VerifyAccountActivity.
     */
    public final VerifyAccountActivity getActivity() {
        return (VerifyAccountActivity) contextProvider.getContext();
    }

}
