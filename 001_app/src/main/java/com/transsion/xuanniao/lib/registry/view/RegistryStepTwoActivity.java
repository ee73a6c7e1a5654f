/*
 * Second registration step: it requests a verification code right away, lets the user type the
 * code, and verifies it for the account and type passed from step one. The Next handler writes the
 * channel ("SMS" for phone, "EMS" otherwise) and the typed code into the presenter's verification
 * object, then calls VerificationApi.verifyCode with that object's ticket. onVerifySuccess opens
 * step three carrying the same object. onCodeSent locks the get-code control and starts the
 * SmsCodeInput countdown, which onDestroy cancels. A RESULT_OK from step three is passed upward,
 * and this screen closes.
 */
package com.transsion.xuanniao.lib.registry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import app.net.api.impl.VerificationApi;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.registry.listener.SmsCodeInputListener;
import app.ui.registry.RegistryStepTwoPresenter;
import app.ui.registry.RegistryStepTwoView;

/**
 * 注册方式二：填写验证码
 * <p>
 * 接收来自上一页要获取验证码的手机号码或邮箱地址
 */
public class RegistryStepTwoActivity extends BaseActivity implements RegistryStepTwoView {

    public RegistryStepTwoPresenter presenter;
    public SmsCodeInput smsCodeInput;
    /**
     * Has the same value as step one's code, but only results delivered to this activity are
     * compared against it.
     */
    public int stepThreeRequestCode = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_registry_step_two);

        presenter = new RegistryStepTwoPresenter();
        // getSmsCode is read back through contextProvider when verifying, so this must be set
        // before any click.
        presenter.contextProvider = this;

        //用户账号
        presenter.account = getIntent().getStringExtra("account");
        //用户注册方式
        presenter.accountType = getIntent().getIntExtra("type", -1);

        findViewById(R.id.back).setOnClickListener(new RegistryStepTwoClickListener());
        findViewById(R.id.next).setOnClickListener(new RegistryStepTwoClickListener());

        smsCodeInput = findViewById(R.id.smsCodeInput);
        smsCodeInput.editText.addTextChangedListener(new SmsCodeTextWatcher());
        smsCodeInput.setSmsCodeListener(new SmsCodeInputListener(this));

        //注册方式: 3 为手机号, 其余为邮箱
        if (presenter.accountType == 3) {
            ((TextView) findViewById(R.id.title)).setText(R.string.phone_verify_title);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.email_verify_title);
        }

        //首次请求验证码
        presenter.requestCode();
    }

    @Override
    public void onDestroy() {
        presenter.contextProvider = null;
        // Cancelling stops further ticks against a screen that is being destroyed; nulling the
        // field records that no countdown is running.
        CountDownTimer countDownTimer = smsCodeInput.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            smsCodeInput.countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == stepThreeRequestCode) {
                //注册成功,关闭第二步
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onVerifySuccess() {
        Intent intent = new Intent(this, RegistryStepThreeActivity.class);
        intent.putExtra("account", presenter.account);
        intent.putExtra("type", presenter.accountType);
        // By this point the object carries the channel type and the code set in the Next handler;
        // step three sends it with the registration.
        intent.putExtra("verification", presenter.verification);
        startActivityForResult(intent, stepThreeRequestCode);
    }

    @Override
    public void onCodeSent() {
        // The control is disabled first, so no other code can be requested while the countdown
        // runs.
        smsCodeInput.setGetCodeEnable(false);
        //倒计时重新拉取验证码
        smsCodeInput.startCountDown();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }

    public class SmsCodeTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-blank input enables Next; length and character checks are not made here.
            findViewById(R.id.next).setEnabled(smsCodeInput.getText().trim().length() > 0);
        }
    }

    public class RegistryStepTwoClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.back) {
                //页面返回
                finish();
            } else if (v.getId() == R.id.next) {
                //验证码下一步
                RegistryStepTwoPresenter presenter = RegistryStepTwoActivity.this.presenter;
                // Loading starts before the request, and CodeVerifyCallback handles the reply.
                presenter.getActivity().showLoading();
                VerificationCode.Data verification = presenter.verification;
                String type;
                if (presenter.accountType == 3) {
                    type = "SMS";
                } else {
                    type = "EMS";
                }
                // The type is written into the shared verification object, which is the same
                // instance later handed to step three.
                verification.type = type;
                // The code is taken untrimmed, so surrounding spaces that still let Next be
                // enabled are sent as typed.
                presenter.verification.code = presenter.contextProvider.getSmsCode();
                VerificationApi api = presenter.verificationApi;
                RegistryStepTwoActivity activity = presenter.getActivity();
                String account = presenter.account;
                int accountType = presenter.accountType;
                // The type, ticket and code passed to verifyCode are all read from this one
                // verification object.
                VerificationCode.Data data = presenter.verification;
                api.verifyCode(activity, account, accountType, data.type, data.ticket, data.code,
                        presenter.new CodeVerifyCallback(presenter.getActivity(), VerificationCode.class));
            }
        }
    }
}
