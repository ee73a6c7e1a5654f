/*
 * Runs the phone check step of password reset: it collects a country code, phone number, image
 * captcha and SMS code, and hands the network work to VerifyPhonePresenter, which reports back
 * through the IVerifyPhoneView methods here. onCreate attaches the presenter, wires the inputs and
 * asks for the first captcha. The SMS button then asks the presenter for a code, and the next
 * button asks it to verify. Error methods store each rejected value on the shared ErrorView as a
 * tag, and one TextWatcher compares the current text with those tags to show or hide the error and
 * to enable the buttons. On success the phone, the code and the presenter's ticket go back to the
 * caller as the result.
 */
package com.transsion.xuanniao.account.verify.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.utils.FormatUtils;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.verify.presenter.IVerifyPhoneView;
import com.transsion.xuanniao.account.verify.presenter.VerifyPhonePresenter;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPhoneActivity extends BaseActivity implements IVerifyPhoneView {

    private PhoneInput phoneInput;
    private CaptchaCodeInput captchaCodeInput;
    private SmsCodeInput smsCodeInput;
    private ErrorView errorView;
    private VerifyPhonePresenter presenter;
    /**
     * Request code for the country picker; onActivityResult handles a result only when it carries
     * this value together with RESULT_OK.
     */
    private int reqCC = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_phone);
        AthenaImpl.getInstance(this).resetByPhoneShow();
        presenter = new VerifyPhonePresenter();
        // The presenter is attached before initInput and acquireCaptcha run, because both call
        // into it.
        presenter.attachView(this);
        errorView = findViewById(R.id.errorView);
        initActionBar();
        initClick();
        initInput();
        presenter.acquireCaptcha();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the placeholder height is reset to bottomMargin() from
        // BaseActivity each time the screen returns.
        adapterBottom();
    }

    private void adapterBottom() {
        View placeHolder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeHolder.getLayoutParams();
        layoutParams.height = bottomMargin();
        placeHolder.setLayoutParams(layoutParams);
    }

    private void initActionBar() {
        // getActionBar() returns null when the theme has no action bar, so this screen relies on a
        // theme that supplies one.
        getActionBar().setTitle(getString(R.string.xn_forget_pwd_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initClick() {
        // One listener serves both clickable views; onSingleClick tells them apart by view id.
        VerifyPhoneClick click = new VerifyPhoneClick();
        findViewById(R.id.notExistSuffix).setOnClickListener(click);
        findViewById(R.id.next).setOnClickListener(click);
    }

    private void initInput() {
        phoneInput = findViewById(R.id.phoneInput);
        captchaCodeInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        phoneInput.setCc(presenter.getCountryCodeWithPlus());
        phoneInput.setInputListener(new PhoneInput.IPhoneInputListener() {
            @Override
            public void onSelectCc() {
                Intent intent = new Intent(VerifyPhoneActivity.this, CountrySelectActivity.class);
                // The current code is sent to the picker under "countryCode", and the chosen code
                // comes back under "key_cc".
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
                // A logged-in user may only request a code for the phone already on the account.
                // The built string must equal accountRes.phone exactly; for example, a code of 86
                // and a phone of 13800000000 give "86-13800000000".
                if (ClientPrefs.get(getContext()).getIsLoggedIn()) {
                    AccountRes accountRes = TeeManager.instance().getAccountInfo(getContext());
                    if (!TextUtils.equals(presenter.getCountryCode() + "-" + getPhone(), accountRes.phone)) {
                        // A mismatch shows the error and returns before the analytics call and
                        // before presenter.acquireCode.
                        showPhoneNotBelong();
                        return;
                    }
                }
                AthenaImpl.getInstance(getContext()).resetByPhoneVerifyNextCl();
                presenter.acquireCode();
            }

            @Override
            public void countFinish() {
                // When the countdown ends, the button is not simply enabled; codeEnable checks the
                // current phone and captcha again.
                codeEnable();
            }
        });
        // The same watcher is added to all three inputs, so an edit in any of them recomputes the
        // error visibility and both button states.
        VerifyPhoneWatch watch = new VerifyPhoneWatch();
        captchaCodeInput.addWatch(watch);
        phoneInput.addWatch(watch);
        smsCodeInput.addWatch(watch);
        long endTime = ClientPrefs.get(VerifyPhoneActivity.this).getCaptchaLimit();
        // A saved captcha limit end time above zero means an earlier lockout, so the presenter
        // shows it again in this new instance.
        if (endTime > 0) {
            presenter.showCaptchaLimit(endTime);
        }
        // Passes the SMS send time that acquireCodeSuccess saved to the SMS input, so a countdown
        // can carry over into a new instance of the screen.
        smsCodeInput.startByEnd(ClientPrefs.get(VerifyPhoneActivity.this).getVerifyPhone());
    }


    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // The keyboard is hidden only when the touch lands outside all three edit fields.
        if (!isClickView(phoneInput.getEdit(), event) && !isClickView(captchaCodeInput.getEdit(), event)
                && !isClickView(smsCodeInput.getEdit(), event)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or any other request code, leaves the country code unchanged.
        if (requestCode == reqCC && resultCode == Activity.RESULT_OK) {
            presenter.setCountryCode(data.getStringExtra("key_cc"));
            phoneInput.setCc(presenter.getCountryCodeWithPlus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.clearCount();
            presenter.detachView();
        }
        smsCodeInput.clearCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home closes the screen, and the item is still passed to the superclass afterwards.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaCodeInput.setImageBitmap(bitmap);
    }

    @Override
    public void showCaptchaReduction() {
        captchaCodeInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getImageCaptcha() {
        // The text is trimmed, so the length checks of four or more in codeEnable and nextEnable
        // count only characters that are not spaces.
        return captchaCodeInput.getText().trim();
    }

    @Override
    public String getPhone() {
        return phoneInput.getText().trim();
    }

    @Override
    public void acquireCodeSuccess() {
        warning(getContext().getString(R.string.xn_sent));
        // The get-code button is disabled before any old count is cleared and a new one started.
        smsCodeInput.setGetCodeEnable(false);
        smsCodeInput.clearCount();
        smsCodeInput.startCount();
        ClientPrefs prefs = ClientPrefs.get(this);
        // The send time is written and then saved, so initInput can read it back the next time the
        // screen is created.
        prefs.setVerifyPhone(System.currentTimeMillis());
        prefs.save();
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Tags the rejected captcha under the captchaInput id; the watcher keeps the error visible
        // while the field still holds exactly this text.
        errorView.setTag(R.id.captchaInput, getImageCaptcha());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // The code is tagged as returned by getVerification, which does not trim, so the watcher
        // compares it as typed.
        errorView.setTag(R.id.smsCodeInput, getVerification());
    }

    @Override
    public void showLoginNote(boolean show) {
        if (show) {
            // Prefix and suffix are toggled together; INVISIBLE rather than GONE keeps their space
            // in the layout.
            findViewById(R.id.notExistPrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notExistPrefix).setVisibility(View.INVISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAccountError() {
        errorView.setErrorText(getString(R.string.xn_not_exist));
        errorView.setVisibility(View.VISIBLE);
        // showPhoneNotBelong writes the same accountInput tag, so whichever of the two runs last
        // decides which phone value counts as rejected.
        errorView.setTag(R.id.accountInput, getPhone());
    }

    @Override
    public String getVerification() {
        return smsCodeInput.getText();
    }

    @Override
    public void verifySuccess() {
        Intent intent = new Intent();
        // The phone uses the same "<countryCode>-<phone>" form as the logged-in check in the click
        // and SMS listeners.
        intent.putExtra("phone", presenter.getCountryCode() + "-" + getPhone());
        intent.putExtra("verification_code", getVerification());
        intent.putExtra("ticket", presenter.getCodeTicket());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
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

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showCaptchaLimitError(boolean show, long millisUntilFinished) {
        if (show) {
            // The message is filled with the remaining time from FormatUtil.millisToM; when show
            // is false the error view is hidden with GONE.
            errorView.setErrorText(getRS(R.string.xn_frequent_count, FormatUtil.millisToM(millisUntilFinished)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    class VerifyPhoneClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.notExistSuffix) {
                // This link returns RES_TO_LOGIN instead of a verified result, and no verification
                // runs.
                setResult(SelectResetMethodActivity.RES_TO_LOGIN);
                finish();
                return;
            }
            if (v.getId() == R.id.next) {
                // 记录点击下一步
                AthenaImpl.getInstance(getContext()).resetByPhoneNextCl();
                // The same account phone check guards verification as guards the SMS request.
                if (ClientPrefs.get(getContext()).getIsLoggedIn()) {
                    AccountRes accountRes = TeeManager.instance().getAccountInfo(getContext());
                    if (!TextUtils.equals(presenter.getCountryCode() + "-" + getPhone(), accountRes.phone)) {
                        showPhoneNotBelong();
                        return;
                    }
                }
                presenter.verifyCode();
                return;
            }
        }
    }

    class VerifyPhoneWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The error stays visible while any field still equals its tagged rejected value, or
            // while the presenter reports an active captcha limit. Editing a field away from its
            // tagged value hides the error unless another of these conditions still holds.
            boolean isShow = isError(R.id.captchaInput, getImageCaptcha()) || isError(R.id.accountInput, getPhone())
                    || isError(R.id.smsCodeInput, getVerification()) || presenter.isShowCaptchaLimit();
            errorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            codeEnable();
            nextEnable();
        }
    }

    private boolean isError(int id, String value) {
        // An id with no tag returns null, and value.equals(null) is false, so an untagged input
        // never counts as an error.
        Object o = errorView.getTag(id);
        return value.equals(o);
    }

    private void codeEnable() {
        // While the countdown runs, the button stays disabled whatever the inputs hold.
        if (smsCodeInput.isCounting()) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            // The button is enabled only for a phone accepted by FormatUtils.checkRealPhone and a
            // trimmed captcha of at least four characters; for example, a three-character captcha
            // keeps it disabled.
            smsCodeInput.setGetCodeEnable(FormatUtils.checkRealPhone(getPhone())&& getImageCaptcha().length() >= 4);
        }
    }

    private void nextEnable() {
        // Next uses FormatUtil.checkPhone, which is a different check from the
        // FormatUtils.checkRealPhone used for the SMS button, and also needs at least four
        // characters in both the captcha and the SMS code.
        findViewById(R.id.next).setEnabled(FormatUtil.checkPhone(getPhone()) && getImageCaptcha().length() >= 4
                && getVerification().length() >= 4);
    }

    private void showPhoneNotBelong() {
        errorView.setErrorText(getString(R.string.xn_phone_not_exist));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.accountInput, getPhone());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The three texts are saved under keys that onRestoreInstanceState reads back. That
        // callback runs after onCreate, so the input fields already exist when it restores them.
        outState.putString("phone", getPhone());
        outState.putString("imageCaptcha", getImageCaptcha());
        outState.putString("verification", getVerification());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        phoneInput.setText(savedInstanceState.getString("phone"));
        captchaCodeInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }
}
