/*
 * Handles the reply to a password login. On code 200 it saves both tokens, then either fetches the
 * account or marks the user logged in, chosen by the login type carried as user data. Code 400002
 * shows a dialog with the recovery time and a note. Any other code shows the server's message as a
 * toast.
 */
package app.login.presenter;

import android.content.Context;

import app.widget.MessageDialog;
import app.net.JsonCallback;
import app.net.api.impl.AccountApiImpl;
import app.store.PreferenceStore;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.Login;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PasswordLoginCallback extends JsonCallback {

    public final LoginPresenter presenter;

    public PasswordLoginCallback(LoginPresenter presenter, Context context, String userData,
                          Class clazz) {
        super(context, userData, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int code, Object obj, String userData) {
        Login data = (Login)obj;
        // userData is the login type the presenter passed as a string. For example, "3" parses to
        // 3 and takes the direct markLoggedIn branch.
        int loginType = Integer.parseInt(userData);
        if (data.code == 200) {
            String refreshToken = data.data.refreshToken;
            String token = data.data.token;
            PreferenceStore store = PreferenceStore.getInstance(presenter.getActivity());
            store.putString(store.refreshTokenKey, refreshToken);
            store.putString(store.tokenKey, token);
            store.apply();
            // The loading indicator stays up on this branch; AccountInfoCallback hides it when the
            // account reply arrives.
            if (loginType == 1) {
                // Load the account info before finishing the login
                presenter.accountRepository = new AccountApiImpl();
                presenter.accountRepository.getAccount(presenter.getActivity(), presenter.new AccountInfoCallback(presenter.getActivity(), Account.class));
            } else {
                presenter.getActivity().hideLoading();
                presenter.markLoggedIn();
            }
        } else if (data.code == 400002) {
            presenter.getActivity().hideLoading();
            Long endTime = data.data.endTime;
            StringBuffer sb = new StringBuffer();
            sb.append(presenter.getActivity().getString(R.string.recovery_time));
            // Date reads endTime as milliseconds since the epoch, and the pattern formats it in
            // the device's default time zone.
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(endTime)));
            sb.append("\n");
            sb.append(presenter.getActivity().getString(R.string.frozen_note));
            MessageDialog messageDialog = new MessageDialog(presenter.getActivity());
            messageDialog.message = sb.toString();
            messageDialog.show();
        } else {
            presenter.getActivity().hideLoading();
            presenter.getActivity().showToast(data.message);
        }
    }
}
