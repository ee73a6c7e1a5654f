/*
 * Runs the screen that binds a phone number to an account by passing user input to a presenter and
 * showing what the presenter reports back. On creation the presenter is attached, given the
 * account id from the intent and asked for an image captcha. The phone, captcha and SMS code
 * fields then share one text watcher that recomputes error visibility and both buttons on every
 * edit. Requesting an SMS code needs a valid phone and at least four captcha characters, and
 * binding needs a valid phone and at least four code characters. On success the full phone string
 * is returned to the caller with RESULT_OK.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.presenter.BindingPhonePresenter;
import com.transsion.xuanniao.account.bind.phone.presenter.IBindingPhoneView;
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

import tech.palm.lib.athena.AthenaImpl;

public class BindingPhoneActivity extends BaseActivity implements IBindingPhoneView{

    /**
     * Request code for the country picker; onActivityResult acts only on results carrying this
     * value.
     */
    private int reqCC = 1001;

    private BindingPhonePresenter presenter;

    private PhoneInput phoneInput;
    private CaptchaCodeInput captchaCodeInput;
    private SmsCodeInput smsCodeInput;
    private ErrorView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_phone);

        // The view is attached before the account id is set and the first captcha is requested;
        // later captcha refreshes come from the captcha field's click listener, which also shows a
        // wait dialog.
        presenter = new BindingPhonePresenter();
        presenter.attachView(this);
        presenter.setAccountId(getIntent().getStringExtra("accountId"));
        presenter.acquireCaptcha();

        initActionBar();

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapterBottom();
    }

    /**
     * Sizes the placeholder to bottomMargin() on every resume, so the bottom spacing is recomputed
     * each time the screen returns.
     */
    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = placeholder.getLayoutParams();
        lp.height = bottomMargin();
        placeholder.setLayoutParams(lp);
    }

    private void initActionBar(){
        getActionBar().setTitle(getString(R.string.xn_bind_phone));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    private void init(){
        TextView tips = findViewById(R.id.tips);
        // The hint is filled with the localized word for phone and the account id taken from the
        // intent.
        tips.setText(getRS(R.string.xn_binding_for,getString(R.string.xn_phone_middle), getIntent().getStringExtra("accountId")));
        phoneInput = findViewById(R.id.phoneInput);
        captchaCodeInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        findViewById(R.id.bindBtn).setOnClickListener(new BindingClick());
        phoneInput.setCc(presenter.getCountryCodeWithPlus());
        // One watcher instance serves all three fields, so editing any of them re-evaluates the
        // error view and both buttons together.
        Watch watch = new Watch();
        phoneInput.addWatch(watch);
        captchaCodeInput.addWatch(watch);
        smsCodeInput.addWatch(watch);
        phoneInput.setInputListener(new PhoneInput.IPhoneInputListener() {
            @Override
            public void onSelectCc() {
                Intent intent = new Intent(BindingPhoneActivity.this, CountrySelectActivity.class);
                intent.putExtra("countryCode",presenter.getCountryCode());
                // The picker gets the current code so it can start from it; the chosen code comes
                // back through onActivityResult.
                startActivityForResult(intent,reqCC);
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
                codeEnable();
            }
        });
        // A stored captcha limit above zero is handed to the presenter so the limit keeps showing
        // after the screen is reopened; zero or less shows nothing.
        long limit = ClientPrefs.get(this).getCaptchaLimit();
        if(limit > 0){
            presenter.showCaptchaLimit(limit);
        }
        // Resumes the SMS resend countdown from the send time that acquireCodeSuccess stores in
        // the prefs.
        smsCodeInput.startByEnd(ClientPrefs.get(this).getBindingPhoneCount());
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // The keyboard is hidden only when the touch falls outside all three edit fields.
        return !isClickView(phoneInput.getEdit(),event)&&!isClickView(smsCodeInput.getEdit(),event)&&!isClickView(captchaCodeInput.getEdit(),event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Home finishes the screen and the item still goes on to the base class.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data changes the country code; a cancelled pick keeps the
        // previous one and the displayed code.
        if (requestCode == reqCC && resultCode == RESULT_OK) {
            if (data != null) {
                presenter.setCountryCode(data.getStringExtra("key_cc"));
                phoneInput.setCc(presenter.getCountryCodeWithPlus());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached and its count cleared, while the SMS field's countdown is
        // cleared in every case.
        if(presenter != null){
            presenter.detachView();
            presenter.clearCount();
        }
        smsCodeInput.clearCount();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports the bind as ended with result 0. The last argument is 1 when the account
        // has a phone. Nothing is reported if no account info is stored.
        AccountRes accountRes = TeeManager.instance().getAccountInfo(this);
        if (accountRes != null){
            AthenaImpl.getInstance(this).bindEnd("phone", 0, TextUtils.isEmpty(accountRes.phone) ? 0 : 1);
        }
    }

    @Override
    public String getPhone() {
        // Joins the country code, a dash and the typed number; onSuccess returns this same string
        // to the caller under "phone".
        return presenter.getCountryCode()+"-"+ phoneInput.getText();
    }

    @Override
    public String getSmsCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void showCaptcha(Bitmap captcha) {
        captchaCodeInput.setImageBitmap(captcha);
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
        // Restarts the countdown from the beginning, keeps the get-code button off while it runs,
        // and saves the send time so init can resume the countdown on a later visit.
        warning(getContext().getString(R.string.xn_sent));
        smsCodeInput.clearCount();
        smsCodeInput.startCount();
        smsCodeInput.setGetCodeEnable(false);
        ClientPrefs clientPrefs = ClientPrefs.get(this);
        clientPrefs.setBindingPhoneCount(System.currentTimeMillis());
        clientPrefs.save();
    }

    @Override
    public void showAcquireCodeFrequently() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm),null)
                .show();
    }

    @Override
    public void onSuccess() {
        // Reports a successful bind; the last argument is 1 because the account now has a phone.
        AthenaImpl.getInstance(this).bindEnd("phone", 1, 1);
        Intent intent =new Intent();
        intent.putExtra("phone", getPhone());
        setResult(RESULT_OK, intent);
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
        // Tags the error view with the rejected captcha under the captchaInput key, so the watcher
        // keeps the error shown until that text changes.
        errorView.setTag(R.id.captchaInput,getImageCaptcha());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Same as for the captcha, but keyed on the rejected SMS code, so editing the code hides
        // the error.
        errorView.setTag(R.id.smsCodeInput,getSmsCode());
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showAccountExistError() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getRS(R.string.xn_cannot_bind_note,getString(R.string.xn_phone_middle)))
                .setPositiveButton(getString(R.string.xn_got_it),null)
                .show();
    }

    @Override
    public void showAcquireCodeDayLimit() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_limit_day))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm),null)
                .show();
    }

    @Override
    public void showAcquireCodeMonthLimit() {
        new PromptDialog.Builder(this,R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_limit_month))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm),null)
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showCaptchaLimitError(boolean show, long millisUntilFinished) {
        if(show){
            // Shows the remaining wait formatted by millisToM; a false flag hides the error view
            // instead.
            errorView.setErrorText(getRS(R.string.xn_frequent_count, FormatUtil.millisToM(millisUntilFinished)));
            errorView.setVisibility(View.VISIBLE);
        }else{
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Called on each edit and when the countdown ends: while counting the button stays off, and
     * afterwards it needs a real phone number and at least four captcha characters.
     */
    private void codeEnable(){
        if(smsCodeInput.isCounting()){
            smsCodeInput.setGetCodeEnable(false);
        }else{
            smsCodeInput.setGetCodeEnable(FormatUtils.checkRealPhone(phoneInput.getText())&&getImageCaptcha().length()>=4);
        }
    }

    private void bindBtnEnable(){
        // The SMS code is trimmed before its length is checked, so " 12 " counts as two characters
        // and keeps the button disabled.
        findViewById(R.id.bindBtn).setEnabled(FormatUtils.checkRealPhone(phoneInput.getText()) && getSmsCode().trim().length() >=4);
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
            // The error stays visible while any field still holds a value it was rejected with or
            // the presenter still shows a captcha limit; once none of these holds, any edit hides
            // it.
            boolean error = isError(R.id.captchaInput,getImageCaptcha())||isError(R.id.phoneInput,getPhone())||isError(R.id.smsCodeInput,getSmsCode())||presenter.isShowCaptchaLimit();
            errorView.setVisibility(error ? View.VISIBLE : View.GONE);
            codeEnable();
            bindBtnEnable();
        }
    }

    // The error stays visible while the input still equals the value that was rejected.
    private boolean isError(int id,String content){
        Object error = errorView.getTag(id);
        return content.equals(error);
    }

    class BindingClick extends CustomClickListener{

        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.bindBtn) {
                // Only the bind button starts binding; the presenter reads phone, code and captcha
                // back through this view.
                presenter.binding();
            }
        }
    }
}
