/*
 * Sends a verification code to the account named in the intent, then posts a bind request carrying
 * the code the user types. onCreate stores the type and account in the presenter and immediately
 * calls sendCode. onCodeSent disables the get-code control and starts its countdown. Next fills
 * the presenter's codeData with the type ("SMS" for type 3, "EMS" otherwise) and the typed code,
 * wraps it in a Register.Data with the account as phone or email, and enqueues a JSON POST.
 * onBindSuccess finishes with RESULT_OK and no data.
 */
package com.transsion.xuanniao.lib.user.binding.view;

import app.net.UrlBuilder;
import app.util.AppUtils;
import app.data.ApiResponse;
import app.net.HttpClient;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.binding.listener.BindingVerifyCodeListener;
import app.binding.presenter.BindingVerifyCodeCallback;
import app.binding.presenter.BindingVerifyCodePresenter;
import app.binding.presenter.BindingVerifyCodeView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import okhttp3.Request;
import okhttp3.RequestBody;

public class BindingVerifyCodeActivity extends BaseActivity implements BindingVerifyCodeView {

    public BindingVerifyCodePresenter presenter;
    public SmsCodeInput smsCodeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_phone_verify_code);
        presenter = new BindingVerifyCodePresenter("BIND");
        presenter.contextProvider = this;
        // type and account must be set before sendCode runs at the end of onCreate,
        // which happens as soon as the screen opens.
        presenter.codeType = getIntent().getIntExtra("type",-1);
        // Despite the field name, this holds the account for either mode. In phone mode it is the
        // "<countryCode>-<number>" string built by the caller.
        presenter.phone = getIntent().getStringExtra("account");

        findViewById(R.id.next).setOnClickListener(new VerifyClickListener());
        findViewById(R.id.back).setOnClickListener(new VerifyClickListener());

        if (presenter.codeType == 3) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.phone_verify_title));
        } else {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.email_verify_title));
        }

        smsCodeInput = findViewById(R.id.smsCodeInput);
        smsCodeInput.editText.addTextChangedListener(new CodeWatcher());
        // The get-code control reports to a listener bound to this activity.
        smsCodeInput.setSmsCodeListener(new BindingVerifyCodeListener(this));
        presenter.sendCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    /**
     * Next is enabled only when the code has at least one non-whitespace character, so "  " keeps
     * it disabled.
     */
    public class CodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            findViewById(R.id.next).setEnabled(smsCodeInput.getText().trim().length() > 0);
        }
    }

    public class VerifyClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.next) {
                presenter.getActivity().showLoading();
                // This is the same object as presenter.codeData. Setting type and code here edits
                // the presenter's object in place, and that object is then attached to the
                // request.
                VerificationCode.Data verification = presenter.codeData;
                String verifyType;
                if (presenter.codeType == 3) {
                    verifyType = "SMS";
                } else {
                    verifyType = "EMS";
                }
                verification.type = verifyType;
                presenter.codeData.code = presenter.contextProvider.getCode();
                // Only one of phone or email is filled, chosen by the same type test as the verify
                // type.
                Register.Data data = new Register.Data();
                data.verification = presenter.codeData;
                if (presenter.codeType == 3) {
                    data.phone = presenter.phone;
                } else {
                    data.email = presenter.phone;
                }
                Context context = presenter.getActivity();
                BindingVerifyCodeCallback callback = new BindingVerifyCodeCallback(presenter, presenter.getActivity(), ApiResponse.class);
                // The endpoint path is joined to the configured host.
                String url = AppUtils.hostUrl("/xuanniao/account/bind");
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    String json = Tson.toJson(data);
                    // The body is the serialized Register.Data, sent with the JSON media type.
                    builder.post(RequestBody.create(UrlBuilder.JSON, json));
                    // The call is enqueued asynchronously. The response, including hiding the
                    // loading indicator, is handled by the callback.
                    HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.back) {
                finish();
            }
        }
    }

    @Override
    public String getCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void onBindSuccess() {
        // No data intent is set. BindingInfoActivity rebuilds the account from its own inputs when
        // it sees request 3001 return OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCodeSent() {
        // Disables the get-code control while the countdown runs, so the user cannot request
        // another code immediately.
        smsCodeInput.setGetCodeEnable(false);
        smsCodeInput.startCountDown();
    }

    @Override
    public Context getContext() {
        return this;
    }


}
