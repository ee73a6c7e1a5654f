/*
 * Collects a new phone number or e-mail address to bind, asks the server about it, and then opens
 * the code verification screen. The "type" extra picks the mode. 3 shows the phone input with a
 * country code, and any other value, including the -1 default, shows the e-mail input. The same
 * test on presenter.bindType drives the title, the Next-button rule, the format check and how
 * getAccountInput builds the account. goToVerify starts BindingVerifyCodeActivity under request
 * 3001. When that screen returns OK, this activity hands the account back to its own caller with
 * RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.binding.view;

import app.data.ApiResponse;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.binding.presenter.PhoneBindingCheckCallback;
import app.binding.presenter.BindingPresenter;
import app.binding.presenter.BindingView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;

public class BindingInfoActivity extends BaseActivity implements BindingView {
    /**
     * Holds the shared state: bindType, countryCode and the model used for the server check. Its
     * contextProvider points back at this activity until onDestroy clears it.
     */
    public BindingPresenter presenter;

    public PhoneInput phoneInput;
    public EmailInput emailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_info);
        presenter = new BindingPresenter();
        // Must be set before any click, because the Next handler reads the account through
        // contextProvider.
        presenter.contextProvider = this;
        // A missing extra gives -1, which falls into the e-mail branch below.
        presenter.bindType = getIntent().getIntExtra("type",-1);

        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        // Both inputs get a watcher, but the watcher only measures the input that matches
        // bindType.
        phoneInput.editText.addTextChangedListener(new NextEnableWatcher());
        emailInput.editText.addTextChangedListener(new NextEnableWatcher());
        phoneInput.setInputListener(new PhoneInput.CountryClickListener() {
            @Override
            public void onCountryClick() {
                // The chosen code comes back in onActivityResult under 3002, in the "key_cc"
                // extra.
                startActivityForResult(new Intent(BindingInfoActivity.this, CountrySelectActivity.class), 3002);
            }
        });

        findViewById(R.id.back).setOnClickListener(new NavClickListener());
        findViewById(R.id.next).setOnClickListener(new NavClickListener());

        if (presenter.bindType == 3) {//手机绑定
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.new_phone_title));
            ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.new_mobile_note));
            // The presenter's countryCode is stored without the "+", so the prefix is added only
            // for display.
            phoneInput.setCc("+" + presenter.countryCode);
            phoneInput.setVisibility(View.VISIBLE);
        } else {//邮箱绑定
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.new_email_title));
            ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.new_email_note));
            emailInput.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    /**
     * Re-evaluates the Next button after every edit, so the button always reflects the current
     * text.
     */
    public class NextEnableWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean nextEnable = false;

            if (BindingInfoActivity.this.presenter.bindType == 3) {//手机绑定
                // A phone number needs at least 7 characters: "1234567" enables Next, but "123456"
                // does not.
                nextEnable = BindingInfoActivity.this.phoneInput.getText().length() > 6;
            } else {
                // Any non-empty e-mail text enables Next; the real format check waits for the
                // click.
                nextEnable = BindingInfoActivity.this.emailInput.getText().length() > 0;
            }
            findViewById(R.id.next).setEnabled(nextEnable);
        }
    }

    /**
     * Back and Next share this listener, which branches on the clicked view id.
     */
    public class NavClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.next) {
                // In phone mode this is "<countryCode>-<number>", which would never match the
                // e-mail pattern.
                String account = presenter.contextProvider.getAccountInput();
                // phone accounts skip the e-mail format check
                if (presenter.bindType == 3 || account.matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-]+\\.)+([A-Za-z]{2,6})$")) {
                    presenter.getActivity().showLoading();
                    Context context = presenter.getActivity();
                    int type = presenter.bindType;
                    PhoneBindingCheckCallback callback = new PhoneBindingCheckCallback(presenter, presenter.getActivity(), ApiResponse.class);
                    // The check runs asynchronously; the loading indicator shown above stays up
                    // until the callback responds.
                    presenter.model.checkAccountExists(context, type, account, callback);
                } else {
                    presenter.getActivity().showToast(presenter.getActivity().getString(R.string.invalid_email_address));
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 is the verification screen. The account returned is rebuilt from the current
        // inputs, not read from the result intent.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra("account", getAccountInput());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
            presenter.countryCode = data.getStringExtra("key_cc");
            // The country code is stored before it is shown, so getAccountInput uses the newly
            // chosen code.
            phoneInput.setCc("+" + presenter.countryCode);
        }
    }

    @Override
    public String getAccountInput() {
        String account = null;
        if (presenter.bindType == 3) {//手机绑定
            // For example, countryCode "44" and a typed "7700900000" give "44-7700900000".
            account = presenter.countryCode + "-" + phoneInput.getText();
        } else {
            account = emailInput.getText();
        }
        return account;
    }

    @Override
    public void goToVerify() {
        Intent intent = new Intent(this, BindingVerifyCodeActivity.class);
        // Passes the same type and account so the verify screen knows whether to send an SMS or an
        // e-mail code.
        intent.putExtra("type", presenter.bindType);
        intent.putExtra("account", getAccountInput());
        startActivityForResult(intent, 3001);
    }

    @Override
    public Context getContext() {
        return this;
    }

}
