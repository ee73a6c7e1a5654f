/*
 * Runs the login screen and acts as the `LoginView` that `LoginPresenter` reads through
 * `contextProvider`. The field is set in `onCreate` and cleared in `onDestroy`.
 * `presenter.loginType` picks the mode: 3 is phone, 2 is email and 1 is username. In phone mode,
 * `presenter.rememberLogin` swaps the password field for an SMS code field. Sign-up, password
 * reset, country pick and phone binding run as child activities under four request codes, and
 * `onActivityResult` feeds their answers back into the presenter. The login button either posts an
 * SMS verification request itself or builds `Login.Data` with an encrypted password for
 * `presenter.login`.
 */
package com.transsion.xuanniao.lib.login.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.net.HttpClient;
import app.net.UrlBuilder;
import app.store.PreferenceStore;
import app.util.AppUtils;
import app.account.sdk.core.config.AppConfig;
import app.login.presenter.LoginPresenter;
import app.login.presenter.LoginView;
import app.login.presenter.TokenLoginCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.InputView;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.model.data.LoginBySms;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;
import com.transsion.xuanniao.lib.user.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.user.pwd.view.SelectResetMethodActivity;

import okhttp3.Request;
import okhttp3.RequestBody;

public class LoginActivity extends BaseActivity implements LoginView {
    /**
     * The presenter holds the mutable login state (type, country code, SMS mode, verification
     * data) that both the tabs and the click handlers read and change.
     */
    public LoginPresenter presenter;
    public PhoneInput phoneInput;
    public SmsCodeInput smsCodeInput;
    public EmailInput emailInput;
    public InputView accountInput;
    public PasswordView passwordInput;
    /**
     * These request codes are matched in `onActivityResult` to tell the child activities' results
     * apart, so each must stay distinct.
     */
    public int countryRequestCode = 1101;
    public int signUpRequestCode = 1102;
    public int resetPwdRequestCode = 1103;
    public int bindingRequestCode = 1104;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_login);
        presenter = new LoginPresenter();
        // This must be set before any click, because the click handlers call the getters below
        // through `contextProvider`.
        presenter.contextProvider = this;
        // Each view gets its own listener instance, and the listener dispatches on the clicked
        // view's id.
        findViewById(R.id.signUp).setOnClickListener(new LoginClickListener());
        findViewById(R.id.resetPwd).setOnClickListener(new LoginClickListener());
        findViewById(R.id.phoneTab).setOnClickListener(new LoginClickListener());
        findViewById(R.id.emailTab).setOnClickListener(new LoginClickListener());
        findViewById(R.id.accountTab).setOnClickListener(new LoginClickListener());
        findViewById(R.id.login).setOnClickListener(new LoginClickListener());
        findViewById(R.id.loginPhoneSwitch).setOnClickListener(new LoginClickListener());
        ImageView img = findViewById(R.id.logo);
        // The logo is replaced only when an `AppConfig` instance exists; otherwise the layout's
        // own image stays.
        if (AppConfig.Holder.instance != null) {
            img.setImageResource(AppConfig.Holder.instance.logo);
        }
        phoneInput = findViewById(R.id.phoneInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        emailInput = findViewById(R.id.emailInput);
        accountInput = findViewById(R.id.accountInput);
        passwordInput = findViewById(R.id.passwordInput);
        // The initial code comes from the presenter, so the field and `getPhone` start out
        // agreeing.
        phoneInput.setCc("+" + presenter.countryCode);
        phoneInput.setInputListener(new PhoneInput.CountryClickListener() {
            @Override
            public void onCountryClick() {
                startActivityForResult(new Intent(LoginActivity.this, CountrySelectActivity.class), countryRequestCode);
            }
        });
        smsCodeInput.setSmsCodeListener(new SmsCodeInput.CodeListener() {
            @Override
            public void onSmsInputComplete() {
                // When the SMS input signals completion, the presenter is asked to request a code;
                // the login click later relies on `verificationData` from that request.
                presenter.requestSmsCode();
            }

            @Override
            public void onResendEnabled() {
                smsCodeInput.setGetCodeEnable(true);
            }
        });
        // This sets the initial visibility of inputs and tab styles from the presenter's starting
        // `loginType`.
        refreshTabs();
    }

    @Override
    public void onDestroy() {
        // Clearing the reference stops the presenter from reaching this activity's views after it
        // is gone.
        presenter.contextProvider = null;
        // Stop the SMS code countdown
        CountDownTimer timer = smsCodeInput.countDownTimer;
        // The countdown may still be running; cancelling it stops ticks against a destroyed
        // screen, and nulling it drops the reference.
        if (timer != null) {
            timer.cancel();
            smsCodeInput.countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child activities are ignored, so the form keeps its current state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == countryRequestCode) {
                // The country pick returns a bare code such as "91"; the "+" is added only for
                // display.
                presenter.countryCode = data.getStringExtra("key_cc");
                phoneInput.setCc("+" + presenter.countryCode);
            } else if (requestCode == signUpRequestCode) {
                if (data != null) {
                    // Sign-up hands back ready login parameters under "params", which are passed
                    // straight to the presenter without any form input.
                    Login.Data login = (Login.Data) data.getSerializableExtra("params");
                    presenter.login(login);
                }
            } else if (requestCode == resetPwdRequestCode) {
                if (data != null) {
                    // A missing "type" gives -1, which matches no tab, so `refreshTabs` would then
                    // hide the phone, email and account inputs alike.
                    presenter.loginType = data.getIntExtra("type", -1);
                    String acc = data.getStringExtra("account");
                    // Turning SMS mode off makes a phone account land on the password form, so the
                    // user can log in with the newly reset password.
                    presenter.rememberLogin = false;
                    if (presenter.loginType == 3) {
                        // A phone account must contain "-" in the form "code-number", the same
                        // shape getPhone builds. For example, "91-9876543210" gives code "91"
                        // and number "9876543210".
                        String[] pair = acc.split("-");
                        presenter.countryCode = pair[0];
                        phoneInput.setCc("+" + presenter.countryCode);
                        phoneInput.setText(pair[1]);
                    } else {
                        // Any type other than 3 puts the account into the email field, even type
                        // 1.
                        emailInput.setText(acc);
                    }
                    refreshTabs();
                }
            } else if (requestCode == bindingRequestCode) {
                // No data is read back from binding; a successful result alone marks the login
                // done.
                presenter.markLoggedIn();
            }
        }
    }

    /**
     * Returns country code plus phone text, e.g. "91-9876543210"; both login requests send this as
     * the phone, and so does the SMS code request.
     */
    @Override
    public String getPhone() {
        return presenter.countryCode + "-" + phoneInput.getText();
    }

    @Override
    public String getPassword() {
        return passwordInput.getText();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getUserName() {
        return accountInput.getText();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void finishLogin() {
        Intent intent = new Intent();
        // When no token is stored, an empty string is returned as the internal code.
        PreferenceStore store = PreferenceStore.getInstance(this);
        // The token just stored goes back to the caller as its internal code.
        intent.putExtra("internalCode", store.preferences.getString(store.tokenKey, ""));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void navigateToBindPhone() {
        Intent bindIntent = new Intent(this, BindingInfoActivity.class);
        // Type 3 is the same code used for phone login elsewhere here.
        bindIntent.putExtra("type", 3);
        startActivityForResult(bindIntent, bindingRequestCode);
    }

    /**
     * Exactly one of the three inputs is shown when `loginType` is 1, 2 or 3. The selected tab
     * gets the t90 style and the others get t50. The phone input becomes INVISIBLE and so keeps
     * its space, while email and account inputs become GONE.
     */
    public final void refreshTabs() {
        hideKeyboard(this);
        boolean phoneSelected = presenter.loginType == 3;
        TextView phoneTab = findViewById(R.id.phoneTab);
        if (phoneSelected) {
            phoneInput.setVisibility(View.VISIBLE);
            findViewById(R.id.loginPhoneSwitch).setVisibility(View.VISIBLE);
            setTextStyle(phoneTab, R.style.font_black_16_t90);
        } else {
            phoneInput.setVisibility(View.INVISIBLE);
            findViewById(R.id.loginPhoneSwitch).setVisibility(View.GONE);
            setTextStyle(phoneTab, R.style.font_black_16_t50);
        }
        // Password versus SMS layout depends only on phone mode, so it is recomputed on every tab
        // change.
        updateFormVisibility(phoneSelected);

        boolean emailSelected = presenter.loginType == 2;
        TextView emailTab = findViewById(R.id.emailTab);
        if (emailSelected) {
            emailInput.setVisibility(View.VISIBLE);
            setTextStyle(emailTab, R.style.font_black_16_t90);
        } else {
            emailInput.setVisibility(View.GONE);
            setTextStyle(emailTab, R.style.font_black_16_t50);
        }

        boolean accountSelected = presenter.loginType == 1;
        TextView accountTab = findViewById(R.id.accountTab);
        if (accountSelected) {
            accountInput.setVisibility(View.VISIBLE);
            setTextStyle(accountTab, R.style.font_black_16_t90);
        } else {
            accountInput.setVisibility(View.GONE);
            setTextStyle(accountTab, R.style.font_black_16_t50);
        }
    }

    public final void updateFormVisibility(boolean phoneSelected) {
        // The SMS field shows only for phone mode with SMS on. For example, email mode always
        // shows the password field and the reset link, even if `rememberLogin` is true.
        if (phoneSelected && presenter.rememberLogin) {
            passwordInput.setVisibility(View.INVISIBLE);
            findViewById(R.id.resetPwd).setVisibility(View.GONE);
            smsCodeInput.setVisibility(View.VISIBLE);
        } else {
            passwordInput.setVisibility(View.VISIBLE);
            findViewById(R.id.resetPwd).setVisibility(View.VISIBLE);
            smsCodeInput.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is an inner class, so `activity` is just the enclosing `LoginActivity`.
     * `onDirectClick` handles the tab and SMS-switch ids, and `onViewClick` handles sign-up, reset
     * and login.
     */
    public class LoginClickListener extends BaseClickListener {
        public final LoginActivity activity = LoginActivity.this;

        @Override
        public void onDirectClick(View v) {
            if (v.getId() == R.id.phoneTab) {
                activity.presenter.loginType = 3;
                activity.refreshTabs();
            } else if (v.getId() == R.id.emailTab) {
                activity.presenter.loginType = 2;
                activity.refreshTabs();
            } else if (v.getId() == R.id.accountTab) {
                activity.presenter.loginType = 1;
                activity.refreshTabs();
            } else if (v.getId() == R.id.loginPhoneSwitch) {
                // The switch is visible only in phone mode, so `true` is passed without
                // re-checking the tab. The label then names the mode the user can switch to next.
                activity.presenter.rememberLogin = !activity.presenter.rememberLogin;
                activity.updateFormVisibility(true);
                TextView txt = activity.findViewById(R.id.loginPhoneSwitch);
                if (activity.presenter.rememberLogin) {
                    txt.setText(activity.getString(R.string.login_with_pwd));
                } else {
                    txt.setText(activity.getString(R.string.login_with_sms));
                }
                activity.hideKeyboard(activity);
            }
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.signUp) {
                Intent intent = new Intent(activity, RegistryStepOneActivity.class);
                activity.startActivityForResult(intent, activity.signUpRequestCode);
            } else if (v.getId() == R.id.resetPwd) {
                Intent intent = new Intent(activity, SelectResetMethodActivity.class);
                activity.startActivityForResult(intent, activity.resetPwdRequestCode);
            } else if (v.getId() == R.id.login) {
                LoginPresenter loginPresenter = activity.presenter;
                // Phone mode with SMS on logs in by verification code; every other case uses a
                // password.
                if (loginPresenter.loginType == 3 && loginPresenter.rememberLogin) {
                    // With no code requested yet, this click sends nothing.
                    if (loginPresenter.verificationData != null) {
                        // The code typed by the user is added to the verification data kept from
                        // the earlier code request, and "SMS" is set as its type.
                        loginPresenter.verificationData.code = loginPresenter.contextProvider.getSmsCode();
                        loginPresenter.verificationData.type = "SMS";
                        loginPresenter.getActivity().showLoading();
                        LoginActivity loginActivity = loginPresenter.getActivity();
                        String phone = loginPresenter.contextProvider.getPhone();
                        VerificationCode.Data verification = loginPresenter.verificationData;
                        // The callback gets the presenter, the activity and `Login.class`, and it
                        // receives the HTTP response.
                        TokenLoginCallback callback =
                                new TokenLoginCallback(loginPresenter, loginPresenter.getActivity(), Login.class);
                        LoginBySms loginBySms = new LoginBySms();
                        loginBySms.phone = phone;
                        loginBySms.verification = verification;
                        // The request is sent asynchronously as a JSON POST of phone and
                        // verification to the host-relative path.
                        String url = AppUtils.hostUrl("/xuanniao/login/verification");
                        try {
                            Request.Builder builder = new Request.Builder().url(url);
                            String json = Tson.toJson(loginBySms);
                            builder.post(RequestBody.create(UrlBuilder.JSON, json));
                            HttpClient.getInstance(loginActivity).client.newCall(builder.build()).enqueue(callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Only one identifier is set, chosen by type; any type other than 2 or 3 falls
                    // through to username.
                    Login.Data params = new Login.Data();
                    if (loginPresenter.loginType == 2)
                        params.email = loginPresenter.contextProvider.getEmail();
                    else if (loginPresenter.loginType == 3)
                        params.phone = loginPresenter.contextProvider.getPhone();
                    else
                        params.username = loginPresenter.contextProvider.getUserName();
                    try {
                        // The password is encrypted with the embedded public key; if this throws,
                        // `params.password` stays unset and login still proceeds.
                        params.password = AppUtils.rsaEncrypt(loginPresenter.contextProvider.getPassword(),
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loginPresenter.login(params);
                }
            }
        }
    }
}
