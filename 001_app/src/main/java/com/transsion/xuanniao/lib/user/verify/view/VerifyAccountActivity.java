/*
 * Collects the phone number or email used to verify an account, choosing the form by the integer
 * type from the intent: 3 shows the phone input and 2 the email input. Next stays disabled until
 * updateNextButton accepts the input. On click, an email must also pass a pattern check before the
 * presenter's model checks the account. onAccountNotExists opens VerifyAccountNoteActivity with
 * request code 1102. That screen either returns RESULT_OK, which is passed up with its data, or
 * result 1101 with a new type, which rebuilds the form. Country selection uses request code 1001
 * and updates the dial code prefix.
 */
package com.transsion.xuanniao.lib.user.verify.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.data.ApiResponse;
import app.verify.presenter.VerifyAccountPresenter;
import app.verify.presenter.VerifyAccountResponseCallback;
import app.verify.presenter.VerifyAccountView;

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

/**
 * 验证账号
 */
public class VerifyAccountActivity extends BaseActivity implements VerifyAccountView {

    public int countryRequestCode = 1001;
    public VerifyAccountPresenter presenter;
    public EmailInput emailInput;
    public PhoneInput phoneInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_account);
        presenter = new VerifyAccountPresenter();
        presenter.contextProvider = this;
        // -1 means the caller gave no type. Then initViews switches neither input, and
        // updateNextButton, getAccount and the click check all treat it like email.
        presenter.type = getIntent().getIntExtra("type", -1);
        presenter.title = getIntent().getStringExtra("title");
        presenter.scene = getIntent().getStringExtra("scene");
        // This defaults to true, so the switch button on the next screen is shown unless the
        // caller passes false.
        presenter.showSwitch = getIntent().getBooleanExtra("showSwitch", true);
        initViews();
    }

    @Override
    public void onDestroy() {
        presenter.contextProvider = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1102 is the request code used in onAccountNotExists.
        if (requestCode == 1102) {//账号验证结果
            if (resultCode == RESULT_OK) {//验证账号成功
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == 1101 && data != null) {//切换验证方式
                presenter.type = data.getIntExtra("type", -1);
                initViews();
                updateNextButton();
            }
        } else if (requestCode == countryRequestCode && resultCode == RESULT_OK) {//选择国家
            // The selected code is stored without a plus sign. The plus is added only for display,
            // while getAccount joins the bare code to the number.
            presenter.countryCode = data.getStringExtra("key_cc");
            phoneInput.setCc("+" + presenter.countryCode);
        }
    }

    public final void initViews() {
        findViewById(R.id.back).setOnClickListener(new BackNextClickListener());
        findViewById(R.id.next).setOnClickListener(new BackNextClickListener());

        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        emailInput.editText.addTextChangedListener(new AccountTextWatcher());
        phoneInput.editText.addTextChangedListener(new AccountTextWatcher());
        phoneInput.setInputListener(new PhoneInput.CountryClickListener() {
            @Override
            public void onCountryClick() {
                Intent intent = new Intent(VerifyAccountActivity.this, CountrySelectActivity.class);
                startActivityForResult(intent, countryRequestCode);
            }
        });
        // Types other than 2 and 3 change neither input's visibility, so the layout's defaults
        // stay.
        int type = presenter.type;
        if (type == 3) {//手机
            ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.input_phone_note));
            phoneInput.setVisibility(View.VISIBLE);
            phoneInput.setCc("+" + presenter.countryCode);
            emailInput.setVisibility(View.GONE);
        } else if (type == 2) {//邮箱
            ((TextView) findViewById(R.id.inputNote)).setText(getString(R.string.input_email_note));
            phoneInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.title)).setText(presenter.title);
    }

    public final void updateNextButton() {
        boolean enable;
        if (presenter.type == 3) {//手机
            // More than 6 characters are needed: "1234567" enables Next, while "123456" does not.
            enable = phoneInput.getText().length() > 6;
        } else {//邮箱
            // Any non-empty email enables Next; its format is checked only when Next is clicked.
            enable = emailInput.getText().length() > 0;
        }
        findViewById(R.id.next).setEnabled(enable);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getAccount() {
        if (presenter.type == 3) {
            // The code and number are joined with a dash, so "44" and "7700900123" give
            // "44-7700900123". VerifyAccountNoteActivity splits on that dash to mask the number.
            return presenter.countryCode + "-" + phoneInput.getText();
        } else {
            return emailInput.getText();
        }
    }

    @Override
    public void onAccountNotExists() {
        Intent intent = new Intent(this, VerifyAccountNoteActivity.class);
        intent.putExtra("type", presenter.type);
        intent.putExtra("title", presenter.title);
        intent.putExtra("account", getAccount());
        intent.putExtra("scene", presenter.scene);
        intent.putExtra("showSwitch", presenter.showSwitch);
        // This uses the same request code 1102 checked in onActivityResult. The note screen
        // receives the raw account, not a masked one.
        startActivityForResult(intent, 1102);
    }

    /**
     * 文本变化时
     */
    public class AccountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both inputs use this watcher, so an edit in either re-checks the button against the
            // current type.
            updateNextButton();
        }
    }

    /**
     * 各种点击事件
     */
    public class BackNextClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.back) {//返回
                finish();
            } else if (v.getId() == R.id.next) {//下一步
                String account = presenter.contextProvider.getAccount();
                //手机号不校验格式，邮箱需符合格式
                if (presenter.type == 3 || account.matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-]+\\.)+([A-Za-z]{2,6})$")) {
                    presenter.getActivity().showLoading();
                    presenter.model.checkAccountExists(presenter.getActivity(), presenter.type, account,
                            new VerifyAccountResponseCallback(presenter, presenter.getActivity(), ApiResponse.class));
                } else {
                    // An invalid email only shows a toast; no loading indicator was started on
                    // this path.
                    presenter.getActivity()
                            .showToast(presenter.getActivity().getString(R.string.invalid_email_address));
                }
            }
        }
    }
}
