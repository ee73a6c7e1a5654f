/*
 * Takes a new password twice and submits it either as a reset or as a change. The launcher passes
 * Register.Data under "params" for a reset, the old password under "pwd" for a change, and the
 * screen title. Two PasswordWatcher instances enable the confirm button only while both fields
 * hold at least 8 trimmed characters. On confirm, the fields must match and pass the password
 * rule; then the presenter's model is called with RSA-encrypted values and a response callback
 * bound to the presenter. onSuccess finishes with RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.pwd.view;

import app.util.AppUtils;
import app.data.ApiResponse;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.pwd.presenter.RegisterResponseCallback;
import app.pwd.presenter.SetPwdPresenter;
import app.pwd.presenter.SetPwdResponseCallback;
import app.pwd.presenter.SetPwdView;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;
import com.transsion.xuanniao.lib.model.data.Register;

/**
 * 设置新的密码
 */
public class SetPwdActivity extends BaseActivity implements SetPwdView {

    public SetPwdPresenter presenter;

    public PasswordView passwordView;

    public PasswordView confirmPasswordView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_set_pwd);
        presenter = new SetPwdPresenter();
        presenter.contextProvider = this;
        // Needed only for a reset; it carries the account the new password is set on.
        presenter.data = (Register.Data) getIntent().getSerializableExtra("params");
        // Null when no "pwd" extra was sent, and that null is what chooses the reset branch on
        // confirm.
        presenter.oldPwd = getIntent().getStringExtra("pwd");

        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.confirm).setOnClickListener(new SetPwdClickListener());
        passwordView = findViewById(R.id.pwdView);
        confirmPasswordView = findViewById(R.id.pwdConfirm);
        // Both fields get a watcher so the confirm button's state is recomputed whenever either
        // one changes.
        passwordView.editText.addTextChangedListener(new PasswordWatcher());
        confirmPasswordView.editText.addTextChangedListener(new PasswordWatcher());
    }

    @Override
    public void onDestroy() {
        presenter.contextProvider = null;
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Finishing with RESULT_OK lets the launching screens shown here (requests 7002 and 2001)
     * finish their own flow in turn.
     */
    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getPassword() {
        // The presenter reads the new password through this method on contextProvider.
        return passwordView.getText();
    }

    public class SetPwdClickListener extends BaseClickListener {

        public final SetPwdActivity activity;

        public SetPwdClickListener() {
            this.activity = SetPwdActivity.this;
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.confirm){
                // Compares the raw, untrimmed texts; a mismatch only shows the pwd_inconsistent
                // toast.
                if (activity.passwordView.getText().equals(activity.confirmPasswordView.getText())){
                    SetPwdPresenter setPwdPresenter = activity.presenter;
                    // 没有旧密码时为重置密码，否则为修改密码
                    if (setPwdPresenter.oldPwd == null) {
                        try {
                            // A reset cannot go ahead without the verified data, so the click is
                            // ignored.
                            if (setPwdPresenter.data == null) {
                                return;
                            }
                            // The rule allows 8 to 16 ASCII letters or digits and rejects
                            // all-digit or all-letter values: "abcd1234" passes, while "12345678",
                            // "abcdefgh" and "abc_1234" fail.
                            if (!setPwdPresenter.contextProvider.getPassword().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                                setPwdPresenter.getActivity().showToast(setPwdPresenter.getActivity().getString(R.string.password_rule));
                                return;
                            }
                            // Loading is shown only after validation passes; any exception from
                            // encryption or the request is caught below and printed.
                            setPwdPresenter.getActivity().showLoading();
                            // The encrypted text replaces data.password in place, so the same
                            // Register.Data object is sent to resetPassword carrying it.
                            setPwdPresenter.data.password = AppUtils.rsaEncrypt(setPwdPresenter.contextProvider.getPassword(),
                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
                            setPwdPresenter.model.resetPassword(setPwdPresenter.getActivity(), setPwdPresenter.data,
                                    new RegisterResponseCallback(setPwdPresenter, setPwdPresenter.getActivity(), Register.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The change path applies the same rule to the new password only.
                            if (!setPwdPresenter.contextProvider.getPassword().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$")) {
                                setPwdPresenter.getActivity().showToast(setPwdPresenter.getActivity().getString(R.string.password_rule));
                                return;
                            }
                            setPwdPresenter.getActivity().showLoading();
                            // The old and new passwords are both encrypted with the same key
                            // before being sent, and the reply is parsed as ApiResponse.
                            setPwdPresenter.model.changePassword(setPwdPresenter.getActivity(),
                                    AppUtils.rsaEncrypt(setPwdPresenter.oldPwd,
                                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB"),
                                    AppUtils.rsaEncrypt(setPwdPresenter.contextProvider.getPassword(),
                                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB"),
                                    new SetPwdResponseCallback(setPwdPresenter, setPwdPresenter.getActivity(), ApiResponse.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    activity.showToast(activity.getString(R.string.pwd_inconsistent));
                }
            }
        }
    }

    public class PasswordWatcher implements TextWatcher {

        public final SetPwdActivity activity;

        public PasswordWatcher() {
            this.activity = SetPwdActivity.this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button only needs 8 trimmed characters in each field; length limit, character
            // set and equality are checked on click. For example, "abc12345" and "abc1234" keep it
            // disabled because the second has 7 characters.
            activity.findViewById(R.id.confirm).setEnabled(activity.passwordView.getText().trim().length() >= 8 && activity.confirmPasswordView.getText().trim().length() >= 8);
        }
    }

}
