/*
 * Lets the user pick how to confirm identity before changing the password: with the current
 * password (VerifyPwdActivity, request 7001) or with a verification code (VerifyAccountActivity,
 * request 1102, scene "RESET_PASSWORD"). A code-verified account comes back as Register.Data, is
 * kept on the presenter and is forwarded to SetPwdActivity (request 7002). A success from either
 * final step closes this screen with RESULT_OK; a cancel leaves it open so another method can be
 * picked.
 */
package com.transsion.xuanniao.lib.user.pwd.view;

import app.account.sdk.core.comm.listener.BaseClickListener;
import app.pwd.presenter.RegisterFlow;
import app.pwd.presenter.RegisterFlowView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.user.verify.view.VerifyAccountActivity;

public class SelectChangeMethodActivity extends BaseActivity implements RegisterFlowView {

    public RegisterFlow presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_select_change_method);
        presenter = new RegisterFlow();
        presenter.contextProvider = this;
        // The account type from the launcher, -1 when absent; it is only passed on unchanged to
        // the verification screen.
        presenter.type = getIntent().getIntExtra("type",-1);

        findViewById(R.id.pwdWay).setOnClickListener(new ChangeMethodClickListener());
        findViewById(R.id.back).setOnClickListener(new ChangeMethodClickListener());
        findViewById(R.id.codeWay).setOnClickListener(new ChangeMethodClickListener());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter from this activity once it is destroyed.
        presenter.contextProvider = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // After code verification, chain straight into setting a new password with the
            // verified data and the forget_pwd title.
            case 1102:
                if (resultCode == RESULT_OK){
                    presenter.data = (Register.Data) data.getSerializableExtra("params");
                    Intent intent = new Intent(this, SetPwdActivity.class);
                    intent.putExtra("params", presenter.data);
                    intent.putExtra("title", getResources().getString(R.string.forget_pwd));
                    startActivityForResult(intent, 7002);
                }
                break;
            // Both paths end here; only RESULT_OK is passed back to the launcher, so a cancelled
            // step keeps this chooser showing.
            case 7001:
            case 7002:
                if (resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    public class ChangeMethodClickListener extends BaseClickListener {

        public final SelectChangeMethodActivity activity;

        public ChangeMethodClickListener() {
            this.activity = SelectChangeMethodActivity.this;
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.back){
                activity.finish();
            }else if (v.getId() == R.id.pwdWay){
                Intent intent = new Intent(activity, VerifyPwdActivity.class);
                activity.startActivityForResult(intent,7001);
            } else if (v.getId() == R.id.codeWay){
                Intent intent = new Intent(activity, VerifyAccountActivity.class);
                // The code path carries the launcher's type and the RESET_PASSWORD scene to the
                // verification screen.
                intent.putExtra("type",activity.presenter.type);
                intent.putExtra("title",activity.getResources().getString(R.string.change_pwd_upper));
                intent.putExtra("scene","RESET_PASSWORD");
                activity.startActivityForResult(intent, 1102);
            }
        }
    }

}
