/*
 * Collects a new password twice, checks it live against the format rules and for a match, and
 * submits it through SetPwdViewPresenter. The presenter reads both fields back through getPwd and
 * getConfirmPwd. It reports back through setPwdSuccess or samePwdError. The text watcher, focus
 * listener and save click share the showDifferent and errorSameInput flags to decide which error
 * shows and whether save is enabled. In reset mode the verification extras from the calling page
 * are handed to the presenter before the UI is built. The window is marked secure, and the page
 * finishes itself whenever it stops.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AppUtils;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.FormatView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.presenter.ISetPwdView;
import com.transsion.xuanniao.account.pwd.presenter.SetPwdViewPresenter;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Set the password UI class.
 */
public class SetPwdActivity extends BaseActivity implements ISetPwdView {
    private PasswordInput newPwdInput;
    private PasswordInput confirmPwdInput;
    private FormatView formatView;
    private SetPwdViewPresenter presenter;
    private ErrorView errorView;
    private boolean showDifferent;
    private String errorSameInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_set_pwd);
        // FLAG_SECURE keeps the password fields out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        presenter = new SetPwdViewPresenter();
        // The presenter is created and configured before initActionBar and init, because both read
        // isChangePwd to choose the title and the format list.
        presenter.setReset(booleanExtra("isReset"));
        presenter.attachView(this);
        presenter.setChangePwd(booleanExtra("pwdChange"));
        // The verification extras are read only on the reset path; otherwise the presenter fields
        // stay unset.
        if (presenter.isReset()) {
            presenter.setEmail(stringExtra("email"));
            presenter.setPhone(stringExtra("phone"));
            presenter.setTicket(stringExtra("ticket"));
            presenter.setVerificationCode(stringExtra("verification_code"));
        }
        AppUtils.setWindowSecure(this, true);
        initActionBar();
        init();
        if (presenter.isReset()) {
            AthenaImpl.getInstance(this).resetPasswordShow();
        }
        if (presenter.isChangePwd()) {
            AthenaImpl.getInstance(this).changePwdShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom spacer always has the current bottomMargin value.
        adapterBottom();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Close the page as soon as it is no longer visible
        finish();
    }

    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        // Layouts without a placeholder view are skipped.
        if (placeholder != null) {
            ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            layoutParams.height = bottomMargin();
            placeholder.setLayoutParams(layoutParams);
        }
    }

    private void initActionBar() {
        if (presenter.isChangePwd()) {
            getActionBar().setTitle(getString(R.string.xn_pwd_change));
        } else {
            getActionBar().setTitle(getString(R.string.xn_set_pwd));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        formatView = findViewById(R.id.formatView);
        formatView.setFormats(formats());
        errorView = findViewById(R.id.errorView);
        newPwdInput = findViewById(R.id.newPwdInput);
        confirmPwdInput = findViewById(R.id.confirmPwdInput);
        newPwdInput.setPwdLogoVisible(View.GONE);
        confirmPwdInput.setPwdLogoVisible(View.GONE);
        newPwdInput.setNeedCheck(true);
        confirmPwdInput.setNeedCheck(true);
        SetPwdClick click = new SetPwdClick();
        findViewById(R.id.savePwdBtn).setOnClickListener(click);
        SetPwdWatch watch = new SetPwdWatch();
        newPwdInput.addTextWatcher(watch);
        confirmPwdInput.addTextWatcher(watch);
        // After the first mismatched save, leaving or entering the confirm field re-checks the
        // match. Hiding the error here does not re-enable save; the text watcher does that.
        confirmPwdInput.setFocusChange(new PasswordInput.FocusChange() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (showDifferent) {
                    if (isPwdDifferent()) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setErrorText(getString(R.string.xn_pwd_not_same));
                        findViewById(R.id.savePwdBtn).setEnabled(false);
                    } else {
                        errorView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds the bullet list of password rules shown in formatView. In change-password mode all
     * three rules appear; otherwise the first rule is dropped and two remain. FormatView error
     * indexes refer to positions in this list.
     */
    private ArrayList<String> formats() {
        String[] formats = {getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_1),
                getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_2),
                getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_3),};
        int start = presenter.isChangePwd() ? 0 : 1;
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i < formats.length; i++) {
            list.add(formats[i]);
        }
        return list;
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
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public String getPwd() {
        return newPwdInput.getText();
    }

    @Override
    public String getConfirmPwd() {
        return confirmPwdInput.getText();
    }

    @Override
    public void setPwdSuccess() {
        if (ClientPrefs.get(getContext()).getIsLoggedIn()) {
            AccountRes accountRes = TeeManager.instance().getAccountInfo(getContext());
            if (accountRes != null) {
                accountRes.existPassword = true;
                TeeManager.instance().saveAccountInfo(getContext(), accountRes);
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void samePwdError() {
        formatView.setError(0);
        findViewById(R.id.savePwdBtn).setEnabled(false);
        errorSameInput = getPwd();
    }

    @Override
    public Context getContext() {
        return this;
    }

    class SetPwdClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.savePwdBtn) {
                // The first mismatched save turns on showDifferent, so later typing and focus
                // changes update the mismatch error live.
                if (isPwdDifferent()) {
                    showDifferent = true;
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setErrorText(getString(R.string.xn_pwd_not_same));
                    findViewById(R.id.savePwdBtn).setEnabled(false);
                } else {
                    if (presenter.isReset()) {
                        AthenaImpl.getInstance(getContext()).resetPasswordCl();
                    }
                    if (presenter.isChangePwd()) {
                        AthenaImpl.getInstance(getContext()).changePwdCl();
                    }
                    presenter.setNewPwd();
                }
            }
        }
    }

    class SetPwdWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Recomputes the rule error and the save state after every edit in either field. Save is
         * enabled only when checkPwd returns -1 and the confirm field is non-empty.
         */
        public void afterTextChanged(Editable editable) {
            int result;
            if (getPwd().equals(errorSameInput)) {
                // Input is the one already rejected as the same password
                result = 0;
            } else {
                result = FormatUtil.checkPwd(getPwd());
                if (result != -1) {
                    // checkPwd's index counts from the two-rule list. For example, a returned 0
                    // becomes 1 when three rules are shown, so the same rule is highlighted.
                    if (presenter.isChangePwd()) {
                        // The change-password list shows one more format rule at its start
                        result++;
                    }
                }
            }
            formatView.setError(result);
            // Check if the two passwords are the same
            if (isPwdDifferent() && showDifferent) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setErrorText(getString(R.string.xn_pwd_not_same));
                findViewById(R.id.savePwdBtn).setEnabled(false);
            } else {
                errorView.setVisibility(View.GONE);
                findViewById(R.id.savePwdBtn).setEnabled(result == -1 && !TextUtils.isEmpty(getConfirmPwd()));
            }
        }
    }

    /**
     * Empty fields are never treated as a mismatch. For example, "abc" against an empty confirm
     * field gives false, while "abc" against "abd" gives true.
     */
    private boolean isPwdDifferent() {
        return !TextUtils.isEmpty(getPwd())
                && !TextUtils.isEmpty(getConfirmPwd())
                && !TextUtils.equals(getPwd(), getConfirmPwd());
    }
}
