/*
 * Runs the email check in a password-reset flow: the user enters an email, an image captcha and an
 * emailed code, and a VerifyEmailPresenter does the requests and calls back through the
 * IVerifyEmailView methods. onCreate attaches the presenter before the inputs are set up, because
 * initInput already calls into it. One shared watcher re-checks all three fields on every edit to
 * toggle the errors and the two buttons. A rejected value is stored as a tag on the error view,
 * keyed by input id, so its message stays only while that text is unchanged. On success the email,
 * code and ticket go back to the caller as the activity result.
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
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.verify.presenter.IVerifyEmailView;
import com.transsion.xuanniao.account.verify.presenter.VerifyEmailPresenter;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyEmailActivity extends BaseActivity implements IVerifyEmailView {
    private EmailInput emailInput;
    private CaptchaCodeInput captchaCodeInput;
    private SmsCodeInput smsCodeInput;
    private ErrorView errorView;
    private VerifyEmailPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_email);
        AthenaImpl.getInstance(this).resetByEmailShow();

        // The presenter must exist and be attached before initInput runs, since initInput may call
        // presenter.showCaptchaLimit.
        presenter = new VerifyEmailPresenter();
        presenter.attachView(this);

        initActionBar();
        initInput();
        initClick();
        // The first captcha is requested only after the listeners and watchers are in place, so
        // its callback can update the prepared views.
        presenter.acquireCaptcha();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapterBottom();
    }

    /**
     * Sets the placeholder view's height to bottomMargin() from BaseActivity; this runs on every
     * resume, not only on create.
     */
    private void adapterBottom() {
        View view = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = bottomMargin();
        view.setLayoutParams(p);
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_forget_pwd_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Handles the next button, the login link and taps on the container; every click, whichever
     * view it came from, ends by hiding the email suggestions.
     */
    class VerifyClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.next) {
                AthenaImpl.getInstance(getContext()).resetByEmailNextCl();
                // When a user is signed in, the typed email must match the stored account email
                // before verification; TextUtils.equals also covers a null stored email without
                // throwing.
                if (ClientPrefs.get(getContext()).getIsLoggedIn()) {
                    AccountRes account = TeeManager.instance().getAccountInfo(getContext());
                    if (!TextUtils.equals(getEmail(), account.email)) {
                        showEmailNotBelong();
                        return;
                    }
                }
                presenter.verifyCode();
            } else if (v.getId() == R.id.notExistSuffix) {
                // Gives the caller the RES_TO_LOGIN result so it can switch to login instead of
                // reset.
                setResult(SelectResetMethodActivity.RES_TO_LOGIN);
                finish();
            }
            emailInput.hideEmailAssociation();
        }
    }

    private void initClick() {
        VerifyClick click = new VerifyClick();
        findViewById(R.id.next).setOnClickListener(click);
        findViewById(R.id.notExistSuffix).setOnClickListener(click);
        // The container has no branch in VerifyClick, so tapping it only hides the email
        // suggestions.
        findViewById(R.id.container).setOnClickListener(click);
    }

    private void initInput() {
        emailInput = findViewById(R.id.emailInput);
        captchaCodeInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        captchaCodeInput.setCaptchaListener(new CaptchaCodeInput.ICaptchaListener() {
            @Override
            public void onClick() {
                // Refreshing the captcha shows a wait dialog first; the presenter's callbacks are
                // expected to close it.
                showWaitDialog(getString(R.string.loading));
                presenter.acquireCaptcha();
            }
        });
        smsCodeInput.setSmsCodeListener(new SmsCodeInput.ISmsCodeListener() {
            @Override
            public void getCode() {
                // Same signed-in ownership check as the next button, so no code is requested for
                // an email that is not the account's.
                if (ClientPrefs.get(getContext()).getIsLoggedIn()) {
                    AccountRes account = TeeManager.instance().getAccountInfo(getContext());
                    if (!TextUtils.equals(getEmail(), account.email)) {
                        showEmailNotBelong();
                        return;
                    }
                }
                AthenaImpl.getInstance(getContext()).resetByEmailVerifyNextCl();
                presenter.acquireCode();
            }

            @Override
            public void countFinish() {
                // Once the countdown ends, the button is re-enabled only if the email and captcha
                // still pass codeEnable.
                codeEnable();
            }
        });
        VerifyEmailWatcher watcher = new VerifyEmailWatcher();
        // One watcher serves all three fields, so editing any of them re-evaluates every error and
        // both buttons.
        captchaCodeInput.addWatch(watcher);
        emailInput.addWatch(watcher);
        smsCodeInput.addWatch(watcher);

        long limit = ClientPrefs.get(this).getCaptchaLimit();
        // A stored limit above zero means a captcha lockout is still running, so the presenter
        // resumes its display.
        if (limit > 0) {
            presenter.showCaptchaLimit(limit);
        }

        // 验证邮箱的验证码倒计时
        smsCodeInput.startByEnd(ClientPrefs.get(this).getVerifyEmail());
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns true only when the touch is outside all three edit fields, so tapping from one
        // field to another keeps the keyboard open.
        return !isClickView(emailInput.getEdit(), event)
                && !isClickView(captchaCodeInput.getEdit(), event)
                && !isClickView(smsCodeInput.getEdit(), event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached before its countdown is cleared; the input's own countdown is
        // cleared whether or not a presenter exists.
        if (presenter != null) {
            presenter.detachView();
            presenter.clearCount();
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
        // Home only finishes the activity; the event is still passed to super.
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
        return captchaCodeInput.getText().trim();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().trim();
    }

    @Override
    public void acquireCodeSuccess() {
        warning(getContext().getString(R.string.xn_sent));
        // Clearing first lets a new countdown start from the full length even if an old one is
        // still running.
        smsCodeInput.clearCount();
        smsCodeInput.startCount();
        smsCodeInput.setGetCodeEnable(false);
        ClientPrefs prefs = ClientPrefs.get(this);
        // Saves the send time so a recreated activity can resume the countdown through startByEnd
        // instead of starting over.
        prefs.setVerifyEmail(System.currentTimeMillis());
        prefs.save();
    }

    @Override
    public String getVerification() {
        return smsCodeInput.getText().trim();
    }

    @Override
    public void verifySuccess() {
        // The caller receives the email, the code and the presenter's ticket from the code
        // request.
        Intent intent = new Intent();
        intent.putExtra("email", getEmail());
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
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Tags the rejected captcha text; afterTextChanged keeps the error shown only while the
        // field still equals it. Example: "ab12" rejected, user types "ab123", no match, so the
        // error hides unless another tag matches or the limit is active.
        errorView.setTag(R.id.captchaInput, getImageCaptcha());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.smsCodeInput, getVerification());
    }

    @Override
    public void showLoginNote(boolean show) {
        if (show) {
            // The pair switches between VISIBLE and INVISIBLE, so the note keeps its space and the
            // layout does not shift.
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
        // Uses the same accountInput key as showEmailNotBelong, so the newer message replaces the
        // older tag.
        errorView.setTag(R.id.accountInput, getEmail());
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

    /**
     * Shows the remaining lockout time formatted by FormatUtil.millisToM; hiding uses GONE so the
     * error view leaves the layout.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void showCaptchaLimitError(boolean show, long millisUntilFinished) {
        if (show) {
            errorView.setErrorText(getRS(R.string.xn_frequent_count, FormatUtil.millisToM(millisUntilFinished)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    class VerifyEmailWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any field still equal to its rejected value, or an active captcha limit, keeps the
            // error view visible; every other edit hides it.
            boolean isError = isError(R.id.captchaInput, getImageCaptcha())
                    || isError(R.id.accountInput, getEmail())
                    || isError(R.id.smsCodeInput, getVerification())
                    || presenter.isShowCaptchaLimit();
            errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
            codeEnable();
            nextEnable();
        }
    }

    /**
     * Returns false when no tag is set for the id, because a non-null String never equals null.
     */
    private boolean isError(int id, String value) {
        Object oError = errorView.getTag(id);
        return value.equals(oError);
    }

    private void codeEnable() {
        // During a countdown the button stays disabled whatever the inputs are, which stops
        // repeated sends.
        if (smsCodeInput.isCounting()) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            // The captcha needs at least four characters; for example "x7k" keeps the button
            // disabled even with a valid email.
            smsCodeInput.setGetCodeEnable(FormatUtils.checkEmail(getEmail())
                    && getImageCaptcha().length() >= 4);
        }
    }

    private void nextEnable() {
        // Next needs a valid email plus at least four characters in both the captcha and the
        // emailed code; "1234" with captcha "x7k" still leaves it disabled.
        findViewById(R.id.next).setEnabled(FormatUtil.checkEmail(getEmail())
                && getImageCaptcha().length() >= 4
                && getVerification().length() >= 4);
    }

    private void showEmailNotBelong() {
        errorView.setErrorText(getString(R.string.xn_email_not_exist));
        errorView.setVisibility(View.VISIBLE);
        // Tagging the email keeps this message up until the email text changes.
        errorView.setTag(R.id.accountInput, getEmail());
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the three texts are saved; the code countdown is resumed from the stored send time
        // instead.
        outState.putString("email", getEmail());
        outState.putString("imageCaptcha", getImageCaptcha());
        outState.putString("verification", getVerification());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the three saved texts into their inputs after the views were rebuilt in
        // onCreate.
        emailInput.setText(savedInstanceState.getString("email"));
        captchaCodeInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }
}
