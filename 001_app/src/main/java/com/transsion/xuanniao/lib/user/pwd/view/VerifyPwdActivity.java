/*
 * Asks the user to re-enter the current password before a new one is set. The Next button is
 * enabled only while the field holds text. Pressing it encrypts the text and hands it to the
 * presenter's model with a VerifyPwdResponseCallback. When onSuccess is called, SetPwdActivity
 * opens with request code 4001, and a RESULT_OK from it is passed up so both screens close. The
 * presenter reaches this screen through contextProvider, which is set in onCreate and cleared in
 * onDestroy.
 */
package com.transsion.xuanniao.lib.user.pwd.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.data.ApiResponse;
import app.util.AppUtils;
import app.pwd.presenter.VerifyPwdPresenter;
import app.pwd.presenter.VerifyPwdResponseCallback;
import app.pwd.presenter.VerifyPwdView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.PasswordView;

/**
 * 校验密码
 */
public class VerifyPwdActivity extends BaseActivity implements VerifyPwdView {

    public PasswordView passwordView;
    public VerifyPwdPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_pwd);
        presenter = new VerifyPwdPresenter();
        // The click listener reads the password back through presenter.contextProvider, so this
        // must be set before any click can reach the model.
        presenter.contextProvider = this;
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference means the presenter no longer refers to this activity once it is
        // destroyed.
        presenter.contextProvider = null;
    }

    private void initViews() {
        passwordView = findViewById(R.id.passwordView);
        passwordView.editText.addTextChangedListener(new PasswordTextWatcher());
        findViewById(R.id.next).setOnClickListener(new NextClickListener());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4001 is the request code used in onSuccess. Other requests, and any non-OK result from
        // SetPwdActivity, leave this screen open.
        if (requestCode == 4001 && resultCode == RESULT_OK) {//设置新密码成功
            setResult(RESULT_OK);
            finish();
        }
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
    public void onSuccess() {
        Intent intent = new Intent(this, SetPwdActivity.class);
        // The plain typed text, not the encrypted form, goes to SetPwdActivity under "pwd", along
        // with the title it shows.
        intent.putExtra("pwd", passwordView.getText());
        intent.putExtra("title", getString(R.string.change_pwd_upper));
        startActivityForResult(intent, 4001);
    }

    /**
     * 输入监听
     */
    public class PasswordTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This is re-evaluated after every edit, so clearing the field disables Next again.
            findViewById(R.id.next).setEnabled(passwordView.getText().length() > 0);//密码长度大于0
        }
    }

    /**
     * 各种点击事件
     */
    public class NextClickListener extends BaseClickListener {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.next) {//下一步
                try {
                    presenter.getActivity().showLoading();
                    //加密密码
                    String password = AppUtils.rsaEncrypt(presenter.contextProvider.getPassword(),
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
                    // The model receives the encrypted string, not the typed text. The callback is
                    // built with the presenter and activity and reads the reply as ApiResponse.
                    presenter.model.checkPassword(presenter.getActivity(), password,
                            new VerifyPwdResponseCallback(presenter, presenter.getActivity(), ApiResponse.class));
                } catch (Exception e) {
                    // An exception from encryption or from starting the request is printed, and
                    // the click ends there.
                    e.printStackTrace();
                }
            }
        }
    }

}
