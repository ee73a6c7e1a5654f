/*
 * Handles the account info reply for the user center: the loading is hidden on every reply, a 200
 * code stores the data on the presenter before the view shows it, and other codes show the server
 * message.
 */
package app.usercenter.presenter;

import android.content.Context;

import com.transsion.xuanniao.lib.model.data.Account;

import app.net.JsonCallback;

public class UserCenterInfoCallback extends JsonCallback {

    public final UserCenterPresenter presenter;

    public UserCenterInfoCallback(UserCenterPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int requestCode, Object resultData, String requestUrl) {
        Account account = (Account) resultData;
        presenter.getActivity().hideLoading();
        if (account.code == 200) {
            // Stored first so presenter.accountData already matches what showAccount receives.
            presenter.accountData = account.data;
            presenter.contextProvider.showAccount(presenter.accountData);
        } else {
            presenter.getActivity().showToast(account.message);
        }
    }

}
