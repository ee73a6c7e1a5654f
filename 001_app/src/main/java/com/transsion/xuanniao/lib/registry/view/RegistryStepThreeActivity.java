/*
 * Final registration step: the user types a password twice. Sign-up checks that the two entries
 * match and follow the letter-and-digit rule, then calls RegistrationApiImpl.register with the
 * account, type and verification data handed over from step two. The presenter holds that
 * handed-over state, and the password is read back through its contextProvider. onRegisterSuccess
 * builds a Login.Data from the account, the type and a newly encrypted password, and returns it as
 * RESULT_OK under "params" for the earlier steps to pass upward. Taps on terms of service or
 * privacy policy open a web page described by a session entry.
 */
package com.transsion.xuanniao.lib.registry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.user.web.WebViewActivity;

import app.net.api.RegistrationApi;
import app.net.api.impl.RegistrationApiImpl;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.util.AppUtils;
import app.session.SessionManager;
import app.ui.registry.RegistryStepThreePresenter;
import app.ui.registry.RegistryStepThreeView;

/**
 * 注册方式三：填写密码，点击注册按钮，完成用户信息注册
 * 并返回给前两页注册成功的结果
 */
public class RegistryStepThreeActivity extends BaseActivity implements RegistryStepThreeView {

    public PasswordView passwordView;
    public PasswordView confirmPasswordView;
    public RegistryStepThreePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_registry_step_three);

        presenter = new RegistryStepThreePresenter();
        // Set before any handler runs, because getPassword is read back through contextProvider
        // during sign-up and in onRegisterSuccess.
        presenter.contextProvider = this;

        //用户账号
        presenter.account = getIntent().getStringExtra("account");
        //用户注册方式
        presenter.accountType = getIntent().getIntExtra("type", -1);
        //获取验证码数据
        presenter.verification = (VerificationCode.Data) getIntent().getSerializableExtra("verification");

        findViewById(R.id.back).setOnClickListener(new RegistryStepThreeClickListener());
        findViewById(R.id.signUp).setOnClickListener(new RegistryStepThreeClickListener());
        findViewById(R.id.termService).setOnClickListener(new RegistryStepThreeClickListener());
        findViewById(R.id.privacyPolicy).setOnClickListener(new RegistryStepThreeClickListener());

        passwordView = findViewById(R.id.pwdView);
        confirmPasswordView = findViewById(R.id.pwdConfirm);

        // Both fields share the same kind of watcher, so the sign-up button is re-evaluated when
        // either field changes.
        passwordView.editText.addTextChangedListener(new PasswordTextWatcher());
        confirmPasswordView.editText.addTextChangedListener(new PasswordTextWatcher());
    }

    @Override
    public void onDestroy() {
        // Clears the presenter's reference to this activity before destruction completes.
        presenter.contextProvider = null;
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getPassword() {
        return passwordView.getText();
    }

    @Override
    public void onRegisterSuccess() {
        Intent intent = new Intent();
        RegistryStepThreePresenter presenter = this.presenter;
        Login.Data loginData = new Login.Data();

        //注册方式: 2 为邮箱, 3 为手机号
        int accountType = presenter.accountType;
        // Type 2 fills email and type 3 fills phone; any other value leaves both empty. For a
        // phone account, the value is in the step-one form, such as "44-7123456".
        if (accountType == 2) {
            loginData.email = presenter.account;
        } else if (accountType == 3) {
            loginData.phone = presenter.account;
        }

        // The password is encrypted again here rather than reused from sign-up. If encryption
        // throws, the trace is printed and loginData.password stays unset, but the result is still
        // returned.
        try {
            loginData.password = AppUtils.rsaEncrypt(presenter.contextProvider.getPassword(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Login.Data travels under "params". Step two and step one forward this same Intent to
        // their own callers.
        intent.putExtra("params", loginData);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class RegistryStepThreeClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {

            if (v.getId() == R.id.back) {
                //页面返回
                finish();

            } else if (v.getId() == R.id.signUp) {
                //注册按钮被点击
                hideKeyboard(RegistryStepThreeActivity.this);
                // The comparison uses the raw text, so "abcd1234 " and "abcd1234" differ, even
                // though the enable check trims both.
                if (passwordView.getText().equals(confirmPasswordView.getText())) {
                    RegistryStepThreePresenter presenter = RegistryStepThreeActivity.this.presenter;
                    try {
                        // Encryption runs before the rule check, so a password that fails the rule
                        // is still encrypted and the result is then unused.
                        String encryptedPassword = AppUtils.rsaEncrypt(presenter.contextProvider.getPassword(),
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
                        //密码为 8~16 位字母和数字, 不能全为数字或全为字母
                        if (!presenter.contextProvider.getPassword().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                            // Examples: "abcd1234" passes; "12345678" and "abcdefgh" fail;
                            // "abc_1234" fails because of the underscore; "abc1234" is too short.
                            presenter.getActivity().showToast(presenter.getActivity().getString(R.string.password_rule));
                            return;
                        }
                        // Loading starts only after both checks pass, and the reply goes to the
                        // presenter's RegisterCallback.
                        presenter.getActivity().showLoading();
                        RegistryStepThreePresenter.RegisterCallback callback = presenter.new RegisterCallback(presenter.getActivity(), Register.class);
                        // The api field is cast to RegistrationApiImpl so that register can be
                        // called with the account, type, verification data and encrypted password.
                        RegistrationApi api = presenter.registrationApi;
                        ((RegistrationApiImpl) api).register(presenter.getActivity(), presenter.account, presenter.accountType,
                                presenter.verification, encryptedPassword, callback);
                    } catch (Exception e) {
                        // If encryption throws, the rule check and the request are both skipped,
                        // and the user sees no message.
                        e.printStackTrace();
                    }
                } else {
                    showToast(getString(R.string.pwd_inconsistent));
                }

            } else if (v.getId() == R.id.privacyPolicy) {//隐私协议被点击
                // Both links are looked up in the session under fixed keys, and openWebPage
                // ignores a missing entry.
                openWebPage(SessionManager.SessionHolder.instance.getSession("privacy_policy"));
            } else if (v.getId() == R.id.termService) {//服务条款被点击
                openWebPage(SessionManager.SessionHolder.instance.getSession("terms_service"));
            }
        }
    }

    public class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields need at least 8 characters after trimming. For example, "abcd123" in the
            // first field keeps sign-up disabled, whatever the confirm field holds.
            findViewById(R.id.signUp).setEnabled(passwordView.getText().trim().length() >= 8 &&
                    confirmPasswordView.getText().trim().length() >= 8);
        }
    }

    private void openWebPage(SessionManager.SessionEntry sessionEntry) {
        // When no entry is available, the tap does nothing.
        if (sessionEntry != null) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", sessionEntry.title);
            intent.putExtra("url", sessionEntry.url);
            startActivity(intent);
        }
    }
}
