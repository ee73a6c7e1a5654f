package app.usercenter.presenter;

import android.content.Context;

import com.transsion.xuanniao.lib.model.data.Pwd;

import app.net.JsonCallback;

/**
 * Handles the password-exists check for the account security screen.
 */
public class AccountSecurityCheckCallback extends JsonCallback {

    public final AccountSecurityPresenter presenter;

    public AccountSecurityCheckCallback(AccountSecurityPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int requestCode, Object resultData, String requestUrl) {
        Pwd pwd = (Pwd) resultData;
        presenter.getActivity().hideLoading();
        if (pwd.code == 200) {
            // hasPassword is set before displayAccount so the view reads the new value. On any
            // other code, only the loading indicator is hidden.
            presenter.hasPassword = pwd.data.exist;
            presenter.contextProvider.displayAccount(presenter.accountData);
        }
    }

}
