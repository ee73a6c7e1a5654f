/*
 * Hosts the add-or-edit form for one emergency contact. A contact passed in the "emergency" extra
 * pre-fills name, phone and email, and its phone prefix becomes the country code; the presenter
 * then sends an add or an update. One text watcher on all three inputs keeps the bind button
 * enabled only while a name and a phone or email that passes FormatUtil are present, and the click
 * handler rechecks formats before calling the presenter. The device contact picker and the country
 * selector can both change the presenter's country code and the code shown in the phone input. On
 * success the saved contact goes back to the caller as the result and the screen finishes.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.presenter.BindingEmergencyContactPresenter;
import com.transsion.xuanniao.account.bind.contact.presenter.IBindingEmergencyContactView;
import com.transsion.xuanniao.account.center.view.SelectContactHelp;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.CastUtils;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

import java.io.Serializable;

import tech.palm.lib.athena.AthenaImpl;

public class BindingEmergencyContactActivity extends BaseActivity implements IBindingEmergencyContactView {
    private BindingEmergencyContactPresenter presenter;
    private SelectContactHelp contactHelp;
    /**
     * Request code for the country selector, matched in onActivityResult before "key_cc" is read.
     */
    private int reqCC = 1001;
    private ContactInput contactInput;
    private PhoneInput phoneInput;
    private EmailInput emailInput;
    /**
     * Pixels between the visible window bottom and the email input's original bottom, last
     * measured while the keyboard was showing; the value is kept between calls.
     */
    private int space = 0;
    /**
     * Window y of the email input's bottom edge; 0 means it has not been measured yet.
     */
    private int originalEmailBottom = 0;
    private RelativeLayout inputL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_emergency_contact);
        presenter = new BindingEmergencyContactPresenter();
        // The view is attached before setEmergency and init, because init reads presenter values
        // and getCountryCode asks the view for its context.
        presenter.attachView(this);
        Serializable serializable = getIntent().getSerializableExtra("emergency");
        if (serializable instanceof EmergencyListRes.Emergency) {
            EmergencyListRes.Emergency emergency = (EmergencyListRes.Emergency) serializable;
            presenter.setEmergency(emergency);
            // The code comes from the stored phone's prefix; an empty result lets the presenter
            // fall back to its default on first read.
            presenter.setCountryCode(getCodeFromPhone(emergency.phone));
        }
        initActionBar();
        init();

        AthenaImpl.getInstance(this).addEmergencyShow();
    }

    /**
     * Returns the text before the first dash, so "44-7700900" gives "44"; an empty phone or one
     * with no dash gives "".
     */
    private String getCodeFromPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.contains("-")){
            return phone.substring(0, phone.indexOf("-"));
        }
        return "";
    }

    protected void onResume() {
        super.onResume();
        // The placeholder height is reset from bottomMargin() on every resume, not only at
        // creation.
        adapterBottom();
    }

    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        //noinspection SuspiciousNameCombination
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_add_to_account));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        inputL = findViewById(R.id.inputL);
        contactInput = findViewById(R.id.contactInput);
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        phoneInput.setCc(presenter.getCountryCodeWithPlus());
        contactInput.setStartLogoVisible(View.VISIBLE);
        findViewById(R.id.bindBtn).setOnClickListener(new BindingClick());
        contactHelp = new SelectContactHelp(this, new SelectContactHelp.Result() {
            @Override
            public void onResult(String username, String phone, String email) {
                if (!TextUtils.isEmpty(username)){
                    contactInput.setText(username);
                }
                if (!TextUtils.isEmpty(phone)){
                    // 只处理带 + 的
                    if (phone.contains("+") && phone.indexOf("+") == 0){
                        // Dashes become spaces so the end of the country code can be found at the
                        // first space. "+44-7700 900" becomes "+44 7700 900", "44" is taken from
                        // between the plus and that space, and " 7700 900" remains. A number with
                        // no space, such as "+447700900", keeps its plus and leaves the code
                        // unchanged.
                        phone = phone.replace("-", " ");
                        int firstSpace = phone.indexOf(" ");
                        if (firstSpace > 0) {
                            presenter.setCountryCode(phone.substring(1, firstSpace));
                            phoneInput.setCc(presenter.getCountryCodeWithPlus());
                            phone = phone.substring(firstSpace);
                        }
                    }
                    // Removes whitespace and punctuation other than plus, so " 7700 900" becomes
                    // "7700900".
                    phone = phone.replaceAll(RULE_PHONE, "");
                    phoneInput.setText(phone);
                }
                if (!TextUtils.isEmpty(email)){
                    emailInput.setText(email);
                }
            }
        });

        phoneInput.setInputListener(new PhoneInput.IPhoneInputListener() {
            @Override
            public void onSelectCc() {
                Intent intent = new Intent(BindingEmergencyContactActivity.this, CountrySelectActivity.class);
                intent.putExtra("countryCode", presenter.getCountryCode());
                // The selector gets the current code; its choice returns through onActivityResult
                // under reqCC.
                startActivityForResult(intent, reqCC);
            }
        });

        contactInput.setClickContact(new ContactInput.ClickContact() {
            @Override
            public void onClick() {
                AthenaImpl.getInstance(getContext()).addEmergencySelectCl();
                // The picker opens only when checkPermission() returns true; permission results
                // are forwarded to contactHelp in onRequestPermissionsResult.
                if (contactHelp.checkPermission()) {
                    contactHelp.goContact();
                }
            }
        });

        emailInput.setAssociationListener(new EmailInput.AssociationListener() {
            @Override
            public void onChange(boolean isShow) {
                changeEmptyHeight(isShow);
            }
        });

        // A single shared watcher, so an edit in any of the three fields rechecks the bind button.
        Watch watch = new Watch();
        contactInput.addWatch(watch);
        phoneInput.addWatch(watch);
        emailInput.addWatch(watch);

        // Initial values come from the passed contact, or "" for each field when none was given.
        contactInput.setText(presenter.getUserName());
        phoneInput.setText(presenter.getPhone());
        emailInput.setText(presenter.getEmail());
    }

    /**
     * Moves the input block up when the email suggestion list shows and too little room remains
     * above the keyboard. Otherwise it resets the translation to 0.
     */
    private void changeEmptyHeight(boolean neeChange) {
        int [] location = new int[2];
        emailInput.getLocationInWindow(location);

        Rect r = new Rect();
        View decorView = getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);

        // remember the email input's original bottom edge once
        if (originalEmailBottom == 0){
            originalEmailBottom = location[1] + emailInput.getHeight();
        }

        // The keyboard counts as showing when the visible frame is under 70% of the decor height:
        // a visible height of 1200 in a 2000 decor gives 0.6, which is true. When it is not
        // showing, space keeps its last value.
        boolean isKeyboardShowing  = (double)r.height() / decorView.getHeight() < 0.7;
        LogUtils.d("originalEmailBottom:" + originalEmailBottom);
        if (isKeyboardShowing){
            space = r.bottom - originalEmailBottom;
        }
        LogUtils.d("space:" + space);

        // With 150dp at 300px and space at 100px, moveY is -200, so the block shifts 200px up over
        // 50ms.
        if (space < ScreenUtil.dip2px(150) && neeChange) {
            int moveY = (space - ScreenUtil.dip2px(150));
            inputL.animate().translationY(moveY).setDuration(50).start();
        } else {
            LogUtils.d("No Change");
            inputL.setTranslationY(0);
        }
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Touches inside any of the three edit fields keep the keyboard open; any other touch
        // returns true.
        if (isClickView(contactInput.getEdit(), event) || isClickView(phoneInput.getEdit(), event)
                || isClickView(emailInput.getEdit(), event)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Up navigation finishes without calling setResult, so the caller gets no saved
                // contact.
                finish();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        contactHelp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing data intent leaves the country code unchanged. Every result, reqCC included,
        // is also passed to contactHelp below.
        if (requestCode == reqCC && resultCode == RESULT_OK){
            if (data != null){
                presenter.setCountryCode(data.getStringExtra("key_cc"));
                phoneInput.setCc(presenter.getCountryCodeWithPlus());
            }
        }
        contactHelp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getUserName() {
        return contactInput.getText();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().trim();
    }

    @Override
    public String getPhone() {
        // Builds the "code-number" form that the presenter and getCodeFromPhone split on, for
        // example "44-7700900".
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public CharSequence getEditPhone() {
        // Raw field text; the presenter uses it only to decide whether to send a phone.
        return phoneInput.getText();
    }

    @Override
    public void onSuccess() {
        // The returned contact is built from the current form, not from the server response. The
        // id is copied from the presenter, so a new contact gets "". The phone is "" when the
        // field is empty, rather than a bare "code-".
        EmergencyListRes.Emergency emergency = new EmergencyListRes.Emergency();
        emergency.id = presenter.getId();
        emergency.email = getEmail();
        emergency.phone = TextUtils.isEmpty(getEditPhone())? "" : getPhone();
        emergency.userName = getUserName();

        Intent intent = new Intent();
        intent.putExtra("emergency", emergency);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Only afterTextChanged acts, so the button is rechecked after each edit.
     */
    class Watch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            bindBtnEnable();
        }
    }

    class BindingClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.bindBtn){
                AthenaImpl.getInstance(getContext()).addEmergencyAddCl();
                // Empty phone and email values pass these checks; only a non-empty value must
                // match its format. The first failure shows a warning and stops before binding.
                if (!TextUtils.isEmpty(phoneInput.getText()) && !FormatUtil.checkPhone(phoneInput.getText())) {
                    warning(getString(R.string.xn_phone_not_exist));
                    return;
                }
                if (!TextUtils.isEmpty(getEmail()) && !FormatUtil.checkEmail(getEmail())) {
                    warning(getString(R.string.xn_email_not_exist));
                    return;
                }
                presenter.binding();
            }
        }
    }

    private void bindBtnEnable(){

        // The button is enabled when the name has non-space text and either the phone passes
        // checkPhone or the trimmed email passes checkEmail.
        findViewById(R.id.bindBtn).setEnabled(getUserName().trim().length() > 0
                && (FormatUtil.checkPhone(phoneInput.getText()) || FormatUtil.checkEmail(getEmail().trim())));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the three fields' text under keys that onRestoreInstanceState reads back.
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putString("email", emailInput.getText());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The presenter's contact and country code are not stored in the bundle; after recreation
        // onCreate rebuilds them from the intent.
        contactInput.setText(CastUtils.cast(savedInstanceState.get("contact"), String.class));
        phoneInput.setText(CastUtils.cast(savedInstanceState.get("phone"), String.class));
        emailInput.setText(CastUtils.cast(savedInstanceState.get("email"), String.class));
    }

    /**
     * Java class intersection: any whitespace or punctuation character except '+', used to strip
     * separators from picked phone numbers.
     */
    private static final  String RULE_PHONE = "[\\s\\p{Punct}&&[^+]]";
}
