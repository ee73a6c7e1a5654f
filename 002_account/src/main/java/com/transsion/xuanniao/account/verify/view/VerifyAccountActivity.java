/*
 * Screen where the user re-verifies an account, by phone or email, with an image captcha and an
 * SMS code. It implements IVerifyAccountView for VerifyAccountPresenter, which calls back into the
 * show and success methods here. A single Watch re-checks error visibility and button state after
 * every edit in any of the three inputs. Errors are remembered in the ErrorView's tags, keyed by
 * input id with the rejected text, so an error stays visible only while that text is unchanged.
 * Success sets RESULT_OK and finishes. The captcha cooldown and the SMS resend countdown resume
 * from timestamps saved in ClientPrefs.
 */
package com.transsion.xuanniao.account.verify.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.utils.FormatUtils;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.presenter.IVerifyAccountView;
import com.transsion.xuanniao.account.verify.presenter.VerifyAccountPresenter;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyAccountActivity extends BaseActivity implements IVerifyAccountView {

    private AccountInput accountInput;
    private CaptchaCodeInput captchaCodeInput;
    private SmsCodeInput smsCodeInput;
    private ErrorView errorView;
    private VerifyAccountPresenter presenter;

    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    private int reqCC = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_account);
        presenter = new VerifyAccountPresenter();
        // Attached before the first captcha request so that the presenter's callbacks reach this
        // view.
        presenter.attachView(this);
        presenter.acquireCaptcha();
        initActionBar();
        init();
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_verify_account));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint("StringFormatMatches")
    private void init() {
        TextView note = findViewById(R.id.note);
        // The intent carries an optional string resource id for the operation, and the default -1
        // leaves the operation text empty.
        int operationId = getIntent().getIntExtra("operation", -1);
        String operation = "";
        if (operationId != -1) {
            operation = getString(operationId);
        }
        // The note is formatted with the operation text and the accountId extra.
        note.setText(getRS(R.string.xn_verify_account_note, operation, getIntent().getStringExtra("accountId")));
        accountInput = findViewById(R.id.accountInput);
        captchaCodeInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        accountInput.setCc(presenter.getCountryCodeWithPlus());
        accountInput.setInputListener(new AccountInput.IAccountInputListener() {
            @Override
            public void onSelectCc() {
                Intent intent = new Intent(VerifyAccountActivity.this, CountrySelectActivity.class);
                // The current code goes out under "countryCode", and the picked one comes back
                // under "key_cc".
                intent.putExtra("countryCode", presenter.getCountryCode());
                startActivityForResult(intent, reqCC);
            }
        });
        captchaCodeInput.setCaptchaListener(new CaptchaCodeInput.ICaptchaListener() {
            @Override
            public void onClick() {
                showWaitDialog(getString(R.string.loading));
                presenter.acquireCaptcha();
            }
        });
        smsCodeInput.setSmsCodeListener(new SmsCodeInput.ISmsCodeListener() {
            @Override
            public void getCode() {
                presenter.acquireCode();
            }

            @Override
            public void countFinish() {
                // When the resend countdown ends, the get-code button is re-evaluated so it can
                // turn on again.
                codeEnable();
            }
        });
        // One shared watcher, so an edit in any input re-checks every error and both buttons.
        Watch watch = new Watch();
        accountInput.addWatch(watch);
        captchaCodeInput.addWatch(watch);
        smsCodeInput.addWatch(watch);
        findViewById(R.id.next).setOnClickListener(new VerifyAccountClick());
        findViewById(R.id.verifyPwd).setOnClickListener(new VerifyAccountClick());
        // A positive value is a saved cooldown end time from an earlier captcha limit, so the
        // countdown resumes across screens.
        long captchaLimit = ClientPrefs.get(this).getCaptchaLimit();
        if (captchaLimit > 0) {
            presenter.showCaptchaLimit(captchaLimit);
        }
        // INVISIBLE keeps the button's space in the layout when the account has no password.
        findViewById(R.id.verifyPwd).setVisibility(havePwd() ? View.VISIBLE : View.INVISIBLE);
        // Resumes the resend countdown from the send time saved in acquireCodeSuccess.
        smsCodeInput.startByEnd(ClientPrefs.get(this).getVerifyAccount());
    }

    /**
     * Only a logged-in account is checked, using the account info from TeeManager; otherwise there
     * is no password option.
     */
    private boolean havePwd() {
        if (ClientPrefs.get(this).getIsLoggedIn()) {
            AccountRes account = TeeManager.instance().getAccountInfo(this);
            return account.existPassword;
        }
        return false;
    }

    /**
     * Sizes the bottom placeholder to bottomMargin(); it runs on every resume.
     */
    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // The keyboard is hidden only when the touch lands outside all three edit fields.
        if (!isClickView(accountInput.getEdit(), event) && !isClickView(captchaCodeInput.getEdit(), event)
                && !isClickView(smsCodeInput.getEdit(), event)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapterBottom();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // super is still called after finish for the home button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, or results without data, keep the current code.
        if (requestCode == reqCC && resultCode == RESULT_OK && data != null) {
            presenter.setCountryCode(data.getStringExtra("key_cc"));
            accountInput.setCc(presenter.getCountryCodeWithPlus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the cooldown countdown and detaches, so late network callbacks see no view.
        if (presenter != null) {
            presenter.clearCount();
            presenter.detachView();
        }
        smsCodeInput.clearCount();
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaCodeInput.setImageBitmap(bitmap);
    }

    @Override
    public String getImageCaptcha() {
        return captchaCodeInput.getText();
    }

    @Override
    public void showCaptchaReduction() {
        captchaCodeInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public void acquireCodeSuccess() {
        warning(getContext().getString(R.string.xn_sent));
        // Restarts the resend countdown from zero and disables the button. The saved send time
        // lets startByEnd resume it if the screen is reopened.
        smsCodeInput.clearCount();
        smsCodeInput.startCount();
        smsCodeInput.setGetCodeEnable(false);
        ClientPrefs prefs = ClientPrefs.get(this);
        prefs.setVerifyAccount(System.currentTimeMillis());
        prefs.save();
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Remembers the rejected captcha text so Watch can hide the error once the user changes
        // it.
        errorView.setTag(R.id.captchaInput, getImageCaptcha());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Remembers the rejected code so the error clears when the code is edited.
        errorView.setTag(R.id.smsCodeInput, getVerification());
    }

    @Override
    public String getVerification() {
        return smsCodeInput.getText();
    }

    @Override
    public void verifySuccess() {
        // Success returns RESULT_OK to the caller; leaving by the back or verify-password paths
        // returns no result.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getType() {
        return accountInput.getType();
    }

    @Override
    public String getAccount() {
        return accountInput.getText();
    }

    @Override
    public void accountError() {
        errorView.setErrorText(getString(R.string.xn_not_exist));
        errorView.setVisibility(View.VISIBLE);
        // Remembers the rejected account text under the account input's id.
        errorView.setTag(R.id.accountInput, getAccount());
    }

    @Override
    public void showAcquireCodeDayLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override
    public void showAcquireCodeMonthLimit() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void showCaptchaLimitError(boolean show, long millisUntilFinished) {
        if (show) {
            // The remaining cooldown is formatted from milliseconds with FormatUtil.millisToM.
            errorView.setErrorText(getRS(R.string.xn_frequent_count, FormatUtil.millisToM(millisUntilFinished)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            // Hides the whole error view, including other tagged errors, until the next edit makes
            // Watch recompute.
            errorView.setVisibility(View.GONE);
        }
    }

    class Watch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // keep the error shown while an input still holds the value that caused it
            boolean showError = isError(R.id.captchaInput, getImageCaptcha())
                    || isError(R.id.accountInput, getAccount())
                    || isError(R.id.smsCodeInput, getVerification())
                    || presenter.isShowCaptchaLimit();
            // Example: captcha "ab12" was rejected and tagged. Typing "ab123" no longer matches,
            // so the error hides unless another check holds. Deleting back to "ab12" shows it
            // again.
            errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
            codeEnable();
            nextEnable();
        }
    }

    /**
     * True only when a tag exists for the key and equals the current text; a missing tag gives
     * false, and value must not be null.
     */
    private boolean isError(int key, String value) {
        Object oError = errorView.getTag(key);
        return value.equals(oError);
    }

    /**
     * While the resend countdown runs the button stays off. Otherwise it needs a valid phone or
     * email, depending on the input type, and at least 4 captcha characters.
     */
    private void codeEnable() {
        if (smsCodeInput.isCounting()) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            boolean enable;
            if (getType() == GlobalConstant.ACCOUNT_PHONE) {
                enable = FormatUtils.checkRealPhone(getAccount());
            } else {
                enable = FormatUtil.checkEmail(getAccount());
            }
            smsCodeInput.setGetCodeEnable(enable && getImageCaptcha().length() >= 4);
        }
    }

    private void nextEnable() {
        // Next needs a non-blank account and a trimmed code of at least 4 characters.
        findViewById(R.id.next).setEnabled(accountInput.getText().trim().length() > 0 && getVerification().trim().length() >= 4);
    }

    class VerifyAccountClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.next) {
                // When the caller passed source "CD", an analytics event is logged before
                // verifying.
                if ("CD".equals(getIntent().getStringExtra("source"))) {
                    AthenaImpl.getInstance(getContext()).verifyAccountShow();
                }
                presenter.verifyCode();
            }
        }

        @Override
        public void onFastClick(View v) {
            if (v.getId() == R.id.verifyPwd) {
                // The verify-password button just closes the screen, so the caller gets no
                // RESULT_OK.
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The typed values and country code are saved so a recreated activity can refill the
        // inputs.
        outState.putString("account", accountInput.getText());
        outState.putString("countryCode", presenter.getCountryCode());
        outState.putString("imageCaptcha", getImageCaptcha());
        outState.putString("verification", getVerification());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        accountInput.setText(savedInstanceState.getString("account"));
        presenter.setCountryCode(savedInstanceState.getString("countryCode"));
        // After restoring the code, the prefix shown in the account input is rebuilt from the
        // presenter.
        accountInput.setCc(presenter.getCountryCodeWithPlus());
        captchaCodeInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }
}
