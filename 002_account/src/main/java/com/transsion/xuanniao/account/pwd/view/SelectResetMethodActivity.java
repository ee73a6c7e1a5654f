/*
 * Lets the user pick phone or email verification to reset a forgotten password, then chains to the
 * password-setting page. A button click starts the matching verify page for a result. A successful
 * verification hands its phone, email, ticket and code on to SetPwdActivity. When that page
 * returns RESULT_OK, this page passes the contact details back to its own caller and closes. The
 * phone and email fields carry the verified values between these two results.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Select reset method.
 */
public class SelectResetMethodActivity extends BaseActivity {
    /**
     * Result code that closes this page and goes back to login.
     */
    public static final int RES_TO_LOGIN = 1001;
    /**
     * Set from the last successful verification result, and read again once the password has been
     * set.
     */
    private String phone;
    private String email;
    /**
     * Request codes, used only to tell apart which launched page a result in onActivityResult
     * comes from.
     */
    private int reqVerifyPhone = 2001;
    private int reqVerifyEmail = 2002;
    private int reqSetPwd = 2003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_select_reset_method);
        AthenaImpl.getInstance(this).forgotPasswordShow();
        initActionBar();
        initClick();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Only the custom view is shown, so the system title and home icon are hidden and the
        // title comes from the inflated layout instead.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_action_bar);
        TextView title = actionBar.getCustomView().findViewById(R.id.title);
        title.setText(getString(R.string.xn_forget_pwd_title));
        // The question icon in the custom action bar opens the help center on top of this page.
        actionBar.getCustomView().findViewById(R.id.questionImage).setOnClickListener((v -> {
            Intent intent = new Intent(SelectResetMethodActivity.this, HelpCenterActivity.class);
            startActivity(intent);
        }));
    }

    private void initClick() {
        // One listener serves both buttons and branches on the view id.
        SelectResetMethodClick click = new SelectResetMethodClick();
        findViewById(R.id.phoneButton).setOnClickListener(click);
        findViewById(R.id.emailButton).setOnClickListener(click);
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Phone and email verification end the same way, so both feed the same set-password step.
        if (requestCode == reqVerifyEmail || requestCode == reqVerifyPhone) {
            if (resultCode == RESULT_OK && data != null) {
                phone = data.getStringExtra("phone");
                email = data.getStringExtra("email");
                Intent intent = new Intent(this, SetPwdActivity.class);
                // The isReset flag makes SetPwdActivity read the email, phone, ticket and
                // verification code extras; pwdChange selects its change-password title and format
                // list.
                intent.putExtra("pwdChange", true);
                intent.putExtra("isReset", true);
                intent.putExtra("email", email);
                intent.putExtra("phone", phone);
                intent.putExtra("ticket", data.getStringExtra("ticket"));
                intent.putExtra("verification_code", data.getStringExtra("verification_code"));
                startActivityForResult(intent, reqSetPwd);
            } else if (resultCode == RES_TO_LOGIN) {
                finish();
            }
        } else if (requestCode == reqSetPwd && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(phone)) {
                // Only the part after the first dash is kept: "12-345" becomes "345", and "a-b-c"
                // becomes "b". "12-" splits to one element, so it is kept unchanged.
                if (phone.contains("-")) {
                    String[] phoneArr = phone.split("-");
                    if (phoneArr.length > 1) {
                        phone = phoneArr[1];
                    }
                }
                intent.putExtra("phone", phone);
            }
            if (!TextUtils.isEmpty(email)) {
                intent.putExtra("email", email);
            }
            // The caller gets RESULT_OK plus whichever of phone and email are non-empty.
            setResult(resultCode, intent);
            finish();
        }
    }

    private void goSetPwd(String phone, String email) {

    }

    /**
     * The Select reset method click event.
     */
    class SelectResetMethodClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.phoneButton) {
                AthenaImpl.getInstance(SelectResetMethodActivity.this).resetByPhoneCl();
                Intent intent = new Intent(SelectResetMethodActivity.this, VerifyPhoneActivity.class);
                startActivityForResult(intent, reqVerifyPhone);
            } else if (v.getId() == R.id.emailButton) {
                AthenaImpl.getInstance(SelectResetMethodActivity.this).resetByEmailCl();
                Intent intent = new Intent(SelectResetMethodActivity.this, VerifyEmailActivity.class);
                startActivityForResult(intent, reqVerifyEmail);
            }
        }
    }
}
