/*
 * Handles a token login reply. On code 200 it saves the refresh token and access token and marks
 * the user logged in; otherwise it shows the server's message. The loading indicator is hidden
 * first in both cases.
 */
package app.login.presenter;

import android.content.Context;

import app.net.JsonCallback;
import app.store.PreferenceStore;

import com.transsion.xuanniao.lib.model.data.Login;

public class TokenLoginCallback extends JsonCallback {

    public final LoginPresenter presenter;

    public TokenLoginCallback(LoginPresenter presenter, Context context,
                              Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int code, Object obj, String message) {
        Login data = (Login)obj;
        presenter.getActivity().hideLoading();
        if (data.code == 200) {
            // Unlike the password path, no account fetch follows, so a 200 reply goes straight to
            // markLoggedIn.
            String refreshToken = data.data.refreshToken;
            String token = data.data.token;
            PreferenceStore store = PreferenceStore.getInstance(presenter.getActivity());
            store.putString(store.refreshTokenKey, refreshToken);
            store.putString(store.tokenKey, token);
            store.apply();

            presenter.markLoggedIn();
        } else {
            presenter.getActivity().showToast(data.message);
        }
    }
}
