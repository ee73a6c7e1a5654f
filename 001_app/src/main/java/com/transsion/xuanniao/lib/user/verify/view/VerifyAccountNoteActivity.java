/*
 * Shows the account about to be verified, partly masked, and lets the user send a code to it,
 * switch to the other method or go back. Its values arrive as intent extras and are kept in a
 * VerifyAccountData. Send opens VerifyCodeActivity with request code 1102. When that returns
 * RESULT_OK, the returned Register.Data gets the account set as phone or email and is passed up as
 * RESULT_OK. Switch returns result 1101 with the opposite type so the caller can rebuild its form.
 */
package com.transsion.xuanniao.lib.user.verify.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.verify.presenter.VerifyAccountData;
import app.verify.presenter.VerifyAccountRequestView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Register;

public class VerifyAccountNoteActivity extends BaseActivity implements VerifyAccountRequestView {

    public VerifyAccountData data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_account_note);
        data = new VerifyAccountData();
        data.contextProvider = this;
        data.type = getIntent().getIntExtra("type", -1);
        data.account = getIntent().getStringExtra("account");
        data.title = getIntent().getStringExtra("title");
        data.scene = getIntent().getStringExtra("scene");
        data.showSwitch = getIntent().getBooleanExtra("showSwitch", true);

        findViewById(R.id.switchBtn).setOnClickListener(new NoteClickListener());
        findViewById(R.id.send).setOnClickListener(new NoteClickListener());
        findViewById(R.id.back).setOnClickListener(new NoteClickListener());

        // Type 3 labels the screen for phone; any other value, including the -1 default, labels it
        // for email.
        if (data.type == 3) {//手机验证
            ((TextView) findViewById(R.id.switchBtn)).setText(R.string.verify_email);
            ((TextView) findViewById(R.id.note)).setText(R.string.verify_phone_note);
            ((TextView) findViewById(R.id.accountTitle)).setText(R.string.verify_account_phone);
        } else {//邮箱验证
            ((TextView) findViewById(R.id.switchBtn)).setText(R.string.verify_phone);
            ((TextView) findViewById(R.id.note)).setText(R.string.verify_email_note);
            ((TextView) findViewById(R.id.accountTitle)).setText(R.string.verify_account_email);
        }
        ((TextView) findViewById(R.id.title)).setText(data.title);
        TextView accountView = findViewById(R.id.account);
        //隐藏账号中间部分
        String maskedAccount;
        if (data.type == 3) {//手机号
            String account = data.account;
            if (account != null && !"".equals(account)) {
                // The dash form comes from VerifyAccountActivity.getAccount, which writes the
                // code, a dash, then the number.
                if (account.contains("-")) {//带区号
                    String[] parts = account.split("-");
                    // The first three and last two digits are kept, so "44-7700900123" becomes
                    // "+44 770***23".
                    maskedAccount = "+" + parts[0] + " " + parts[1].substring(0, 3) + "***"
                            + parts[1].substring(parts[1].length() - 2);
                } else {
                    // Without a dash no prefix is added, so "7700900123" becomes "770***23".
                    maskedAccount = account.substring(0, 3) + "***" + account.substring(account.length() - 2);
                }
            } else {
                // A null or empty account is shown as blank rather than masked.
                maskedAccount = "";
            }
        } else {//邮箱
            String account = data.account;
            if (account != null && !"".equals(account) && account.contains("@")) {
                String[] parts = account.split("@");
                if (parts[0].length() < 3) {
                    maskedAccount = parts[0].charAt(0) + "***@" + parts[1];
                } else {
                    maskedAccount = parts[0].substring(0, 3) + "***@" + parts[1];
                }
            } else {
                maskedAccount = "";
            }
        }
        accountView.setText(maskedAccount);
        // showSwitch defaults to true; passing false hides the method switch.
        findViewById(R.id.switchBtn).setVisibility(data.showSwitch ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference means the holder no longer refers to this activity once it is
        // destroyed.
        data.contextProvider = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In this method the parameter data is the returned Intent, while this.data is the
        // VerifyAccountData field. The null check guards only the Intent.
        if (requestCode == 1102 && resultCode == RESULT_OK && data != null) {//验证码校验成功
            Register.Data regData = (Register.Data) data.getSerializableExtra("params");
            if (this.data.type == 3) {//手机验证
                // The verified account is added to the Register.Data built by VerifyCodeActivity,
                // which sets only its verification field.
                regData.phone = this.data.account;
            } else {//邮箱验证
                regData.email = this.data.account;
            }
            Intent intent = new Intent();
            intent.putExtra("params", regData);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 各种点击事件
     */
    public class NoteClickListener extends BaseClickListener {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.switchBtn) {//切换验证方式
                Intent intent = new Intent();
                if (data.type == 3) {//切换为邮箱验证
                    // The opposite type is returned so VerifyAccountActivity can rebuild its form
                    // for the other method.
                    intent.putExtra("type", 2);
                } else {//切换为手机验证
                    intent.putExtra("type", 3);
                }
                // 1101 is a custom result code rather than RESULT_OK, so the caller treats it as a
                // switch and not as success.
                setResult(1101, intent);
                finish();
            } else if (v.getId() == R.id.back) {//返回
                finish();
            } else if (v.getId() == R.id.send) {//发送验证码
                Intent intent = new Intent(VerifyAccountNoteActivity.this, VerifyCodeActivity.class);
                intent.putExtra("type", data.type);
                intent.putExtra("title", data.title);
                intent.putExtra("account", data.account);
                intent.putExtra("scene", data.scene);
                // 1102 matches the check in onActivityResult, which receives the verification
                // result.
                startActivityForResult(intent, 1102);
            }
        }
    }

}
