/*
 * Sends a verification code to the account on entry and checks the code the user types. The
 * presenter is built with the scene and filled with type, account and title from the intent, and
 * then sendCode is called. onCodeSent locks the get-code control and starts its countdown. Next
 * sends the typed code with its ticket to the presenter's model. onSuccess returns the presenter's
 * verification data inside a Register.Data under "params" with RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.verify.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.verify.input.VerifyCodeInputListener;
import app.verify.presenter.VerifyCodePresenter;
import app.verify.presenter.VerifyCodeView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

/**
 * 验证码验证页面
 */
public class VerifyCodeActivity extends BaseActivity implements VerifyCodeView {

    public SmsCodeInput smsCodeInput;
    public VerifyCodePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_code);
        presenter = new VerifyCodePresenter(getIntent().getStringExtra("scene"));
        presenter.contextProvider = this;
        presenter.type = getIntent().getIntExtra("type", -1);
        presenter.account = getIntent().getStringExtra("account");
        presenter.title = getIntent().getStringExtra("title");
        // initViews runs before sendCode so that smsCodeInput exists when onCodeSent uses it.
        initViews();
        presenter.sendCode();
    }

    @Override
    public void onDestroy() {
        // The reference is cleared before super.onDestroy, so the presenter no longer refers to
        // this activity once it is destroyed.
        presenter.contextProvider = null;
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.next).setOnClickListener(new CodeClickListener());
        findViewById(R.id.back).setOnClickListener(new CodeClickListener());
        ((TextView) findViewById(R.id.title)).setText(presenter.title);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        smsCodeInput.editText.addTextChangedListener(new CodeTextWatcher());
        smsCodeInput.setSmsCodeListener(new VerifyCodeInputListener(this));
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent();
        Register.Data data = new Register.Data();
        // presenter.data holds the type and code set when Next was pressed, plus its ticket.
        // VerifyAccountNoteActivity later adds the account to this object.
        data.verification = presenter.data;
        intent.putExtra("params", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCodeSent() {
        smsCodeInput.setGetCodeEnable(false);
        smsCodeInput.startCountDown();
    }

    /**
     * 各种点击事件
     */
    public class CodeClickListener extends BaseClickListener {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.next) {//下一步
                presenter.getActivity().showLoading();
                // Type 3 sends "SMS"; any other value, including the -1 default, sends "EMS".
                presenter.data.type = presenter.type == 3 ? "SMS" : "EMS";//手机为短信，否则为邮件
                presenter.data.code = presenter.contextProvider.getCode();
                // data.ticket is not set in this method; the call uses whatever presenter.data
                // already holds.
                VerificationCode.Data data = presenter.data;
                // The callback is an inner class of the presenter, so it is created with
                // presenter.new and reads the reply as VerificationCode.
                presenter.model.verifyCode(presenter.getActivity(), presenter.account, presenter.type,
                        data.type, data.ticket, data.code,
                        presenter.new VerifyCodeCheckCallback(presenter.getActivity(), VerificationCode.class));
            } else if (v.getId() == R.id.back) {//返回
                finish();
            }
        }
    }

    /**
     * 文本编辑框监听
     */
    public class CodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Because of trim, a code of only spaces keeps Next disabled, although getCode passes
            // on the untrimmed text.
            findViewById(R.id.next).setEnabled(smsCodeInput.getText().trim().length() > 0);
        }
    }

}
