/*
 * Lets the user reset a password by phone or by email. Each choice opens VerifyAccountActivity
 * with type 3 (phone) or 2 (email) under request 1102. The verified Register.Data is kept on the
 * presenter and passed to SetPwdActivity under request 2001. When the new password is set, the
 * screen returns the account name and its type, both derived from that stored data, with
 * RESULT_OK.
 */
package com.transsion.xuanniao.lib.user.pwd.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.pwd.presenter.RegisterStep;
import app.pwd.presenter.RegisterStepView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.user.verify.view.VerifyAccountActivity;

/**
 * 选择电话重置密码或者邮箱重置密码的方式
 */
public class SelectResetMethodActivity extends BaseActivity implements RegisterStepView {

    /**
     * Holds the verified Register.Data between the verification result and the final result.
     */
    public RegisterStep presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_select_reset_method);
        presenter = new RegisterStep();
        presenter.contextProvider = this;
        findViewById(R.id.back).setOnClickListener(new ResetMethodClickListener());
        findViewById(R.id.phoneWayL).setOnClickListener(new ResetMethodClickListener());
        findViewById(R.id.emailWayL).setOnClickListener(new ResetMethodClickListener());
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter from this activity before the base teardown runs.
        presenter.contextProvider = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Verification succeeded: store the data, then go on to set the new password.
        if (requestCode == 1102){
            if (resultCode == RESULT_OK) {
                presenter.data = (Register.Data) data.getSerializableExtra("params");
                Intent intent = new Intent(this, SetPwdActivity.class);
                intent.putExtra("params", presenter.data);
                intent.putExtra("title", getResources().getString(R.string.forget_pwd));
                startActivityForResult(intent, 2001);
            }
        } else if (requestCode == 2001){
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                Register.Data registerData = presenter.data;
                // 有邮箱时返回邮箱账号，否则返回手机号
                String account;
                if (registerData != null) {
                    if (registerData.email != null && !"".equals(registerData.email)) {
                        account = registerData.email;
                    } else {
                        account = registerData.phone;
                    }
                } else {
                    account = "";
                }
                intent.putExtra("account", account);
                // Uses the same email test as the account, so the two agree: email gives 2, phone
                // gives 3, no data gives -1, matching the values startVerify is given.
                int type;
                if (presenter.data != null) {
                    if (presenter.data.email != null && !"".equals(presenter.data.email)) {
                        type = 2;
                    } else {
                        type = 3;
                    }
                } else {
                    type = -1;
                }
                intent.putExtra("type", type);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Both rows share this launcher; only the type differs, and the result always comes back under
     * 1102.
     */
    public static void startVerify(SelectResetMethodActivity activity, int type){
        Intent intent = new Intent(activity, VerifyAccountActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("title",activity.getResources().getString(R.string.change_pwd_upper));
        intent.putExtra("scene","RESET_PASSWORD");
        activity.startActivityForResult(intent, 1102);
    }

    public class ResetMethodClickListener extends BaseClickListener {

        public final SelectResetMethodActivity activity;

        public ResetMethodClickListener() {
            this.activity = SelectResetMethodActivity.this;
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.back){
                activity.finish();
            }else if (v.getId() == R.id.phoneWayL){
                SelectResetMethodActivity.startVerify(activity,3);
            }else if (v.getId() == R.id.emailWayL){
                SelectResetMethodActivity.startVerify(activity,2);
            }
        }
    }

}
