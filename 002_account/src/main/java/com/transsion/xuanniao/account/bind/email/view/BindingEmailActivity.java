/*
 * Activity for the email-binding form, with an email input, an image-captcha input, a code input,
 * an error view and a bind button. It creates and attaches the presenter, then requests the first
 * captcha; user actions go to the presenter and results come back through IBindingEmailView. The
 * error view stores each rejected value as a tag keyed by an input id, and a shared text watcher
 * hides the error once the text differs. The captcha limit end and the last code-send time are
 * kept in ClientPrefs, so both countdowns resume on reopening, and onDestroy clears them.
 */
package com.transsion.xuanniao.account.bind.email.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.presenter.BindingEmailPresenter;
import com.transsion.xuanniao.account.bind.email.presenter.IBindingEmailView;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class BindingEmailActivity extends BaseActivity implements IBindingEmailView{

    private BindingEmailPresenter presenter;

    private EmailInput emailInput;
    private CaptchaCodeInput captchaCodeInput;
    private SmsCodeInput smsCodeInput;
    private ErrorView errorView;

    /**
     * Pixels between the visible frame's bottom and the email input's bottom, taken the last time
     * the keyboard was seen open; it starts at 0.
     */
    private int space = 0;

    /**
     * Window y of the email input's bottom, measured once; 0 means not yet measured.
     */
    private int originalEmailBottom = 0;

    private RelativeLayout inputL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_email);

        // The presenter is attached before acquireCaptcha because its callbacks reach the screen
        // through the view.
        presenter = new BindingEmailPresenter();
        presenter.attachView(this);
        presenter.setAccountId(getIntent().getStringExtra("accountId"));
        initActionBar();
        init();
        presenter.acquireCaptcha();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the placeholder height on every resume.
        adapterBottom();
    }

    private void adapterBottom(){
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    private void initActionBar(){
        getActionBar().setTitle(getString(R.string.xn_bind_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void init(){
        inputL = findViewById(R.id.inputL);
        TextView tips = findViewById(R.id.tips);
        // Fills the tip with the email label and the account id from the intent.
        tips.setText(getRS(R.string.xn_binding_for, getString(R.string.xn_email_middle), getIntent().getStringExtra("accountId")));
        emailInput = findViewById(R.id.emailInput);
        captchaCodeInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        // The bind button and bindEmailL share BindingClick; only the button triggers binding,
        // while both close the email association list.
        findViewById(R.id.bindBtn).setOnClickListener(new BindingEmailActivity.BindingClick());


        // A single watcher is shared by all three inputs, so any edit re-checks the error and both
        // buttons.
        Watch watch = new Watch();
        emailInput.addWatch(watch);
        captchaCodeInput.addWatch(watch);
        smsCodeInput.addWatch(watch);

        emailInput.setAssociationListener(new EmailInput.AssociationListener() {
            @Override
            public void onChange(boolean isShow) {
                changeEmptyHeight(isShow);
            }
        });
        captchaCodeInput.setCaptchaListener(new CaptchaCodeInput.ICaptchaListener() {
            @Override
            public void onClick() {
                // The dialog is opened here because the presenter's acquireCaptcha only hides it.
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
                // When the code countdown ends, the send button is re-enabled only if the email
                // and captcha still qualify.
                codeEnable();
            }
        });

        findViewById(R.id.bindEmailL).setOnClickListener(new BindingEmailActivity.BindingClick());

        // Resumes a captcha limit saved by the presenter; a time already past starts no countdown.
        long captchaLimit = ClientPrefs.get(this).getCaptchaLimit();
        if (captchaLimit > 0) presenter.showCaptchaLimit(captchaLimit);

        // Passes the send time saved by acquireCodeSuccess, so the code countdown continues after
        // reopening.
        smsCodeInput.startByEnd(ClientPrefs.get(this).getBindingEmailCount());
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A touch on any of the three edit fields keeps the keyboard open; a touch elsewhere hides
        // it.
        if (isClickView(emailInput.getEdit(), event)
                || isClickView(captchaCodeInput.getEdit(), event)
                || isClickView(smsCodeInput.getEdit(), event)) {
            return false;
        }
        return true;
    }


    /**
     * Lifts the input layout when the association list opens and there is little room below the
     * email field. For example, with a visible bottom of 1200 px, an email bottom of 1000 px and
     * dip2px(150) at 450, space is 200 and moveY is -250, so the layout rises 250 px.
     */
    private void changeEmptyHeight(boolean neeChange){
        final int[] location = new int[2];
        emailInput.getLocationInWindow(location);
        Rect r = new Rect();
        View decorView = getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);

        // Measured only once, because later translations of inputL would shift the location read
        // here.
        if(originalEmailBottom == 0){
            originalEmailBottom = location[1] + emailInput.getHeight();
        }
        //可见区域小于窗口高度70%时视为软键盘弹出
        boolean isKeyboardShowing = (double) r.height()/decorView.getHeight() < 0.7;
        LogUtils.d("originalEmailBottom:" + originalEmailBottom);
        // With the keyboard closed, space keeps its last value; if the keyboard never opened it
        // stays 0, and the layout rises by the full 150 dp.
        if(isKeyboardShowing){
            space = r.bottom - originalEmailBottom;
        }
        LogUtils.d("space:" + space);
        if(space < ScreenUtil.dip2px(150) && neeChange){
            int moveY = space - ScreenUtil.dip2px(150);
            inputL.animate().translationY(moveY).setDuration(50).start();
        }else{
            LogUtils.d("No Change");
            // A false neeChange or enough room puts the layout back in place.
            inputL.setTranslationY(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The captcha countdown is cleared before detaching, so no tick reaches a detached view.
        if (null != presenter) {
            presenter.clearCount();
            presenter.detachView();
        }
        // The code countdown is stopped as well.
        smsCodeInput.clearCount();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // On back, reports a bind end with result 0 and whether the account already has an email,
        // but only if account info is available.
        AccountRes account = TeeManager.instance().getAccountInfo(this);
        if (null != account) {
            AthenaImpl.getInstance(this).bindEnd("email", 0, TextUtils.isEmpty(account.email) ? 0 : 1 );
        }
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void onSuccess() {

        // Reports success, then returns the bound email to the caller with RESULT_OK.
        AthenaImpl.getInstance(this).bindEnd("email", 1, 1);

        Intent intent = new Intent();
        intent.putExtra("email", getEmail());
        setResult(RESULT_OK, intent);
        finish();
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
        return captchaCodeInput.getText();
    }
    @Override
    public void acquireCodeSuccess() {
        ClientPrefs prefs = ClientPrefs.get(this);
        // Saves the send time so that startByEnd can resume the countdown after reopening.
        prefs.setBindingEmailCount(System.currentTimeMillis());
        prefs.save();

        warning(getContext().getString(R.string.xn_sent));
        // Clears any running countdown before starting a new one, so only one runs.
        smsCodeInput.clearCount();
        smsCodeInput.startCount();
        smsCodeInput.setGetCodeEnable(false);
    }


    class BindingClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                presenter.binding();
            }
            emailInput.hideEmailAssociation();
        }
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
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Stores the rejected captcha text as a tag; the watcher keeps the error visible while the
        // field still holds that text.
        errorView.setTag(R.id.captchaInput, getImageCaptcha());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Stores the rejected code text as a tag under the code input's id, for the same check in
        // the watcher.
        errorView.setTag(R.id.smsCodeInput, getSmsCode());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showAccountExistError() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getRS(R.string.xn_cannot_bind_note, getString(R.string.xn_email_middle)))
                .setPositiveButton(getString(R.string.xn_got_it), null)
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showCaptchaLimitError(boolean show, long millisUntilFinished) {
        if (show) {
            // Shows the remaining time formatted by FormatUtil.millisToM in the frequent-request
            // message.
            errorView.setErrorText(getRS(R.string.xn_frequent_count, FormatUtil.millisToM(millisUntilFinished)));
            errorView.setVisibility(View.VISIBLE);
        } else {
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
            // The error stays visible while any field still equals its rejected value or a captcha
            // limit is counting down; editing the field hides it.
            boolean showError = isError(R.id.captchaInput, getImageCaptcha())
                    || isError(R.id.phoneInput, getEmail())
                    || isError(R.id.smsCodeInput, getSmsCode())
                    || presenter.isShowCaptchaLimit();

            errorView.setVisibility(showError ? View.VISIBLE : View.GONE);

            codeEnable();

            bindBtnEnable();
        }
    }

    private boolean isError(int key, String value) {
        // A missing tag gives null, which never equals the value; value has to be non-null.
        Object oError = errorView.getTag(key);
        return value.equals(oError);
    }


    private void codeEnable(){
        // The send button stays disabled while the countdown runs. Otherwise it needs a valid
        // email and at least 4 captcha characters, so "ab1" leaves it disabled.
        if (smsCodeInput.isCounting()) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            smsCodeInput.setGetCodeEnable(FormatUtil.checkEmail(emailInput.getText()) && getImageCaptcha().length() >= 4);
        }
    }

    private void bindBtnEnable(){
        // Binding needs a valid email and at least 4 code characters after trimming; "  12  "
        // trims to 2 characters, so the button stays disabled.
        findViewById(R.id.bindBtn).setEnabled(FormatUtil.checkEmail(emailInput.getText()) && getSmsCode().trim().length() >= 4);
    }
}
