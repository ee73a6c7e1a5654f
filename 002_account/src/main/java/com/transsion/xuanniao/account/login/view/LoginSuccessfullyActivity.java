/*
 * Screen listing the third-party accounts a returning user already logged in with, plus a merge
 * explanation. It reads a LoginRes from the serializable extra "loginRes" and reports the screen
 * view to AthenaImpl. It closes on the OK button or the action bar home arrow.
 */
package com.transsion.xuanniao.account.login.view;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 1、老用户提示界面
 *
 */
public class LoginSuccessfullyActivity extends BaseActivity {

    /**
     * Stays null when the extra is absent or not a LoginRes, and init then skips the account list.
     */
    private LoginRes loginRes;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_login_successfully);
        initActionBar();
        Object dataObj = getIntent().getSerializableExtra("loginRes");
        if (dataObj instanceof LoginRes) {
            loginRes = (LoginRes) dataObj;
        }

        init();
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_login_app));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        AthenaImpl.getInstance(this).oldUserLoginSuccessShow();
        findViewById(R.id.okButton).setOnClickListener(new LoginSuccessfully());
        if (loginRes != null && loginRes.getLoginedThird() != null) {
            TextView oldAccounts = findViewById(R.id.oldAccounts);
            oldAccounts.setMovementMethod(ScrollingMovementMethod.getInstance());
            ArrayList<LoginRes.AuthorizeThird> authorizeThirds = loginRes.getLoginedThird();
            String midpoint = getString(R.string.xn_midpoint);
            StringBuffer accountBuffer = new StringBuffer();
            for (int i = 0; i < authorizeThirds.size(); i++) {
                // Each account becomes one line of midpoint string, displayName and newline. For
                // example, two accounts A and B give midpoint+A and midpoint+B on separate lines,
                // ending with a newline.
                accountBuffer.append(midpoint).append(authorizeThirds.get(i).displayName).append("\n");
            }
            oldAccounts.setText(accountBuffer.toString());
        }
        TextView mergeTitle = findViewById(R.id.mergeTitle);
        // The merge title joins three string resources with newlines. String concatenation turns
        // getText's CharSequence into plain text, so any styling in the first resource is dropped.
        mergeTitle.setText(getText(R.string.xn_merge_title) + "\n" +
                getString(R.string.xn_merge_title_1) + "\n" +
                getString(R.string.xn_merge_title_2));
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
        // Home finishes the activity and still falls through to the superclass call; other items
        // are left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    class LoginSuccessfully extends CustomClickListener{

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.okButton) {
                LoginSuccessfullyActivity.this.finish();
            }
        }
    }
}
