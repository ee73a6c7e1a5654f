/*
 * Drives the login screen: posting password logins, requesting SMS codes and recording a finished
 * login. getActivity casts the view's context to LoginActivity for the loading, toast and
 * countdown calls. A successful password reply either calls markLoggedIn at once or first fetches
 * the account through AccountInfoCallback. markLoggedIn sets the logged-in flag and tells the view
 * to finish.
 */
package app.login.presenter;

import android.content.Context;

import app.net.UrlBuilder;
import app.util.AppUtils;
import app.data.ContextHolder;
import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.api.AccountApi;
import app.net.api.ApiBase;
import app.net.api.impl.BaseApiImpl;
import app.net.api.impl.VerificationApi;
import app.store.PreferenceStore;

import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginPresenter extends ContextHolder<LoginView> {

    public ApiBase loginRepository;

    public VerificationApi verificationApi;

    public AccountApi accountRepository;

    /**
     * Passed as text to PasswordLoginCallback, which takes the account-fetch path only when it is
     * 1; the default is 3.
     */
    public int loginType = 3;

    public String countryCode;

    public boolean rememberLogin = true;

    /**
     * Set by requestSmsCode on a 200 reply; it stays null until then.
     */
    public VerificationCode.Data verificationData;

    public LoginPresenter() {
        loginRepository = new BaseApiImpl();
        verificationApi = new VerificationApi("LOGIN");
        countryCode = "86";
    }

    public void login(Login.Data authData) {
        getActivity().showLoading();
        LoginActivity activity = getActivity();
        // loginType travels as the callback's user-data string and returns in onResult, where it
        // is parsed to choose the follow-up step.
        PasswordLoginCallback callback = new PasswordLoginCallback(this, getActivity(), String.valueOf(loginType),
                Login.class);
        String url = AppUtils.hostUrl("/xuanniao/login/password");
        try {
            Request.Builder builder = new Request.Builder().url(url);
            // With no form data the request is still posted, carrying an empty body.
            String body = "";
            if (authData != null) {
                body = Tson.toJson(authData);
            }
            builder.post(RequestBody.create(UrlBuilder.JSON, body));
            // enqueue returns at once and the callback receives the reply later. Exceptions while
            // building the request are only printed.
            HttpClient.getInstance(activity).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markLoggedIn() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getActivity());
        // The editor is opened lazily before the first write
        if (preferenceStore.editor == null) {
            preferenceStore.editor = preferenceStore.preferences.edit();
        }
        preferenceStore.editor.putBoolean(preferenceStore.loggedInKey, true);
        // The flag is written through the store before the view is told to finish the login.
        preferenceStore.apply();
        contextProvider.finishLogin();
    }

    /**
     * Asks the server for a LOGIN code sent by SMS to the phone in the form; on success the ticket
     * is kept in verificationData for the login click and the countdown starts.
     */
    public void requestSmsCode() {
        getActivity().showLoading();
        verificationApi.acquireCode(getActivity(), contextProvider.getPhone(), 3, "SMS",
                new JsonCallback<VerificationCode>(getActivity(), VerificationCode.class) {
                    @Override
                    public void onResult(int status, VerificationCode data, String tag) {
                        getActivity().hideLoading();
                        // Only a 200 reply keeps the ticket and starts the countdown. Any other
                        // code shows the server's message instead.
                        if (data.code == 200) {
                            verificationData = data.data;
                            getActivity().smsCodeInput.startCountDown();
                        } else {
                            getActivity().showToast(data.message);
                        }
                    }
                });
    }

    public final LoginActivity getActivity() {
        // The cast throws if the provided context is not a LoginActivity.
        return (LoginActivity) contextProvider.getContext();
    }

    /**
     * Handles the account fetch made after a type-1 password login. It saves the account as JSON,
     * then routes on whether a phone is set.
     */
    public class AccountInfoCallback extends JsonCallback {

        public final LoginPresenter presenter;

        public AccountInfoCallback(Context context, Class<Account> responseType) {
            super(context, responseType);
            presenter = LoginPresenter.this;
        }

        @Override
        public void onResult(int code, Object obj, String message) {
            Account data = (Account)obj;
            presenter.getActivity().hideLoading();
            if (data.code == 200) {
                LoginActivity activity = presenter.getActivity();
                Account.Data accountData = data.data;
                if (accountData != null) {
                    PreferenceStore store = PreferenceStore.getInstance(activity);
                    String json = Tson.toJson(accountData);
                    store.putString(store.accountKey, json);
                    store.apply();
                }
                // Missing account data or a null or empty phone sends the user to bind a phone
                // instead of completing the login.
                String phone = accountData != null ? accountData.phone : null;
                if (phone == null || "".equals(phone)) {
                    presenter.contextProvider.navigateToBindPhone();
                } else {
                    presenter.markLoggedIn();
                }
            } else {
                presenter.getActivity().showToast(data.message);
            }
        }
    }

}
