/*
 * Shows whether the account has a password, a phone and an e-mail, and routes each row into a
 * verify-then-change flow. onCreate reads the Account.Data from the "params" extra and starts an
 * asynchronous request for password existence, with a callback that holds the presenter. Each row
 * opens a screen under a request code. onActivityResult starts the next screen in the chain and,
 * at the last step, updates accountData and redraws through displayAccount. Leaving by the back
 * key or the back button returns RESULT_OK with the possibly updated accountData.
 */
package com.transsion.xuanniao.lib.user.center.view;

import app.net.UrlBuilder;
import app.util.AppUtils;
import app.net.HttpClient;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.usercenter.presenter.AccountSecurityCheckCallback;
import app.usercenter.presenter.AccountSecurityPresenter;
import app.usercenter.presenter.AccountSecurityView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.model.data.Pwd;
import com.transsion.xuanniao.lib.user.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.user.pwd.view.SelectChangeMethodActivity;
import com.transsion.xuanniao.lib.user.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.lib.user.verify.view.VerifyAccountActivity;

import java.util.HashMap;

import okhttp3.Request;

public class AccountSecurityActivity extends BaseActivity implements AccountSecurityView {
    /**
     * Holds accountData and hasPassword, which both displayAccount and the click handler read.
     */
    public AccountSecurityPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_account_security);
        presenter = new AccountSecurityPresenter();
        presenter.contextProvider = this;
        // Null when the extra is missing. displayAccount then draws nothing, and the 6005 and 6006
        // branches skip their field update.
        presenter.accountData = (Account.Data) getIntent().getSerializableExtra("params");

        // ask the server whether the account already has a password
        presenter.getActivity().showLoading();
        Context context = presenter.getActivity();
        AccountSecurityCheckCallback callback = new AccountSecurityCheckCallback(presenter, presenter.getActivity(), Pwd.class);
        // No query parameters, so appendParams receives a null map.
        HashMap map = null;
        UrlBuilder urlBuilder = new UrlBuilder();
        String url = AppUtils.hostUrl("/xuanniao/password/exist");
        try {
            Request.Builder builder = new Request.Builder().url(urlBuilder.appendParams(url, map));
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every row gets its own listener instance, and each one routes by view id.
        findViewById(R.id.back).setOnClickListener(new SecurityClickListener());
        findViewById(R.id.pwdL).setOnClickListener(new SecurityClickListener());
        findViewById(R.id.phoneL).setOnClickListener(new SecurityClickListener());
        findViewById(R.id.emailL).setOnClickListener(new SecurityClickListener());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.contextProvider = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled step is ignored, so the chain stops there and nothing on screen changes.
        if(resultCode != Activity.RESULT_OK)return;
        switch (requestCode) {
            // Request-code chain: 6002 verify then set password (6001); 6003 verify then bind
            // phone (6005); 6004 verify then bind e-mail (6006). 6005 and 6006 carry the new
            // account back. 6001 means a password is now set.
            case 6001:
                // Records locally that a password now exists, so the redraw hides the password
                // row's red point without another server call.
                presenter.hasPassword = true;
                displayAccount(presenter.accountData);
                break;
            case 6002:
                // Continues to SetPwdActivity only when the verify screen returned data. Its
                // "params" extra is forwarded unchanged.
                if(data != null)
                {
                    Intent intent = new Intent(this, SetPwdActivity.class);
                    intent.putExtra("params", data.getSerializableExtra("params"));
                    intent.putExtra("title", getString(R.string.change_pwd_upper));
                    // Reuses 6001, so finishing the set-password screen marks hasPassword as true.
                    startActivityForResult(intent, 6001);
                }
                break;
            case 6003:
                Intent bindPhoneIntent = new Intent(this, BindingInfoActivity.class);
                // Type 3 puts BindingInfoActivity into phone mode; type 2 at 6004 puts it into
                // e-mail mode.
                bindPhoneIntent.putExtra("type", 3);
                startActivityForResult(bindPhoneIntent, 6005);
                break;
            case 6004:
                Intent bindEmailIntent = new Intent(this, BindingInfoActivity.class);
                bindEmailIntent.putExtra("type", 2);
                startActivityForResult(bindEmailIntent, 6006);
                break;
            case 6005:
                // This is the account string built by BindingInfoActivity, such as "44-7700900000"
                // for a phone.
                String phone = data.getStringExtra("account");
                if(presenter.accountData != null)
                {
                    presenter.accountData.phone = phone;
                }
                displayAccount(presenter.accountData);
                break;
            case 6006:
                String email = data.getStringExtra("account");
                if(presenter.accountData != null)
                {
                    presenter.accountData.email = email;
                }
                displayAccount(presenter.accountData);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The back key goes through finishWithResult instead of the default finish, so the
            // caller still receives accountData.
            finishWithResult(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void displayAccount(Account.Data accountData) {
        if (accountData == null) return;
        TextView nicknameView = findViewById(R.id.nickname);
        // A null or empty nickname hides the whole nickname row instead of showing blank text.
        if(accountData.nickname != null && !"".equals(accountData.nickname))
        {
            nicknameView.setText(accountData.nickname);
        }else {
            findViewById(R.id.nicknameL).setVisibility(View.GONE);
        }

        TextView pwdView = findViewById(R.id.pwd);
        // The pwd view appears, with a red point, only while no password is set.
        if(presenter.hasPassword)
        {
            pwdView.setVisibility(View.GONE);
        }else
        {
            pwdView.setVisibility(View.VISIBLE);
            pwdView.setCompoundDrawables(getRedPointDrawable(), null, null, null);
        }

        TextView phoneView = findViewById(R.id.phone);
        // A bound phone shows its number and clears the drawable. An unbound phone only gets the
        // red point, and its text is left as it was.
        if(accountData.phone != null && !"".equals(accountData.phone))
        {
            phoneView.setText(accountData.phone);
            phoneView.setCompoundDrawables(null, null, null, null);
        }else {
            phoneView.setCompoundDrawables(getRedPointDrawable(), null, null, null);
        }

        TextView emailView = findViewById(R.id.email);
        // The e-mail row follows the same rule as the phone row.
        if(accountData.email != null && !"".equals(accountData.email))
        {
            emailView.setText(accountData.email);
            emailView.setCompoundDrawables(null, null, null, null);
        }else {
            emailView.setCompoundDrawables(getRedPointDrawable(), null, null, null);
        }


    }

    public class SecurityClickListener extends BaseClickListener {

        @Override
        public void onViewClick(View v) {
            if(v.getId() == R.id.back)
            {
                finishWithResult(AccountSecurityActivity.this);
            }else if(v.getId() == R.id.pwdL)
            {
                // With a password, the change-method screen reports straight to 6001. Without one,
                // the flow goes through verification (6002) first, then to SetPwdActivity.
                if(presenter.hasPassword)
                {
                    Intent intent = new Intent(AccountSecurityActivity.this, SelectChangeMethodActivity.class);
                    intent.putExtra("type", presenter.getBindType());
                    startActivityForResult(intent, 6001);
                }else {
                    Intent intent = new Intent(AccountSecurityActivity.this, VerifyAccountActivity.class);
                    intent.putExtra("type", presenter.getBindType());
                    intent.putExtra("title",getResources().getString(R.string.change_pwd_upper));
                    intent.putExtra("scene", "RESET_PASSWORD");
                    startActivityForResult(intent, 6002);
                }
            }else if(v.getId() == R.id.phoneL)
            {
                Intent intent = new Intent(AccountSecurityActivity.this, VerifyAccountActivity.class);
                intent.putExtra("type", presenter.getBindType());
                // The title says "change" when a phone is bound and "setting" when none is.
                intent.putExtra("title",presenter.isPhoneBound()? getString(R.string.change_phone) :getString(R.string.setting_phone));
                intent.putExtra("scene", "BIND");
                // Switching between phone and e-mail verification needs both to be bound.
                intent.putExtra("showSwitch", presenter.hasPhoneAndEmail());
                startActivityForResult(intent, 6003);
            }else if(v.getId() == R.id.emailL)
            {
                Intent intent = new Intent(AccountSecurityActivity.this, VerifyAccountActivity.class);
                intent.putExtra("type", presenter.getBindType());
                // The title is chosen the same way for e-mail, using hasEmail.
                intent.putExtra("title",presenter.hasEmail()? getString(R.string.change_email) :getString(R.string.setting_email));
                intent.putExtra("scene", "BIND");
                intent.putExtra("showSwitch", presenter.hasPhoneAndEmail());
                startActivityForResult(intent, 6004);
            }
        }
    }

    public final Drawable getRedPointDrawable()
    {
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.red_point);
        // setCompoundDrawables draws the drawable at its bounds, so 48x48 is set here; without
        // bounds the red point would not appear.
        drawable.setBounds(0,0, 48,48);
        return drawable;
    }

    /**
     * Shared by the back key and the back button. It always returns RESULT_OK, even when nothing
     * was changed.
     */
    public static void finishWithResult(AccountSecurityActivity activity)
    {
        Intent data = new Intent();
        data.putExtra("params", activity.presenter.accountData);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
