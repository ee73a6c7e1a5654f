/*
 * Collects the account for the first registration step. The user switches between phone entry
 * (accountType 3) and email entry, and Next is enabled only when the visible field has enough
 * text. On Next, the email format is checked, loading is shown, and AccountApi.checkAccountExists
 * is called with an AccountExistsCallback built from the presenter. showNextStep then opens step
 * two with the account and type. The presenter is the shared state: its accountType and
 * countryCode are read by getAccount, the view updates and both click handlers. A RESULT_OK from
 * step two is passed on to this activity's caller, and this screen closes.
 */
package com.transsion.xuanniao.lib.registry.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.comm.widget.EmailInput;
import com.transsion.xuanniao.lib.comm.widget.PhoneInput;

import app.net.api.AccountApi;
import app.account.sdk.core.comm.listener.BaseClickListener;
import app.data.ApiResponse;
import app.registry.listener.PhoneInputListener;
import app.ui.registry.AccountExistsCallback;
import app.ui.registry.RegistryStepOnePresenter;
import app.ui.registry.RegistryStepOneView;

public class RegistryStepOneActivity extends BaseActivity implements RegistryStepOneView {

    public RegistryStepOnePresenter presenter;
    public EmailInput emailInput;
    public PhoneInput phoneInput;

    /**
     * The two codes only need to differ within this activity; onActivityResult uses them to tell
     * the step-two result from the country-code result.
     */
    public int stepTwoRequestCode = 1001; //跳转至第二步
    public int countryCodeRequestCode = 1002; //跳转至国家区号页面进行区号选择

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_registry_step_one);

        //设置P 层
        presenter = new RegistryStepOnePresenter();
        // The presenter reads the account back through contextProvider, so this must be set before
        // any click can fire; onDestroy clears it.
        presenter.contextProvider = this;

        //返回按钮
        findViewById(R.id.back).setOnClickListener(new RegistryStepOneClickListener());
        //切换注册方式按钮
        findViewById(R.id.switchBtn).setOnClickListener(new RegistryStepOneClickListener());
        //下一步按钮
        findViewById(R.id.next).setOnClickListener(new RegistryStepOneClickListener());

        emailInput = findViewById(R.id.emailInput);
        phoneInput = findViewById(R.id.phoneInput);
        //区号选择点击回调
        phoneInput.setInputListener(new PhoneInputListener(this));

        // Both inputs get the same kind of watcher. An edit in either one re-runs
        // updateNextButton, which looks only at the field for the current accountType.
        emailInput.editText.addTextChangedListener(new NextEnableWatcher());
        phoneInput.editText.addTextChangedListener(new NextEnableWatcher());

        // This runs last so that the title, note, switch label, field visibility and Next state
        // all match the presenter's starting accountType.
        updateViewForAccountType();
    }

    @Override
    public void onDestroy() {
        // Drops the presenter's reference to this activity so it no longer points at a destroyed
        // screen.
        presenter.contextProvider = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == stepTwoRequestCode) {
                //注册成功,关闭一二三步
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == countryCodeRequestCode) {
                //返回区号信息
                if (data == null) {
                    return;
                }
                String countryCode = data.getStringExtra("key_cc");
                // The code is stored without a plus sign, which is added only for display. With
                // key_cc "44", the input shows "+44" while getAccount builds "44-...".
                presenter.countryCode = countryCode;
                phoneInput.setCc("+" + presenter.countryCode);
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Example: countryCode "44" and phone text "7123456" give "44-7123456". In email mode, the
     * email text is returned as typed.
     */
    @Override
    public String getAccount() {
        //注册方式: 3 为手机号, 其余为邮箱
        return presenter.accountType == 3 ? presenter.countryCode + "-" + phoneInput.getText() : emailInput.getText();
    }

    @Override
    public void showNextStep() {
        // Step two receives the composed account string and the type. Its OK result comes back
        // through onActivityResult under stepTwoRequestCode.
        Intent intent = new Intent(this, RegistryStepTwoActivity.class);
        intent.putExtra("account", getAccount());
        intent.putExtra("type", presenter.accountType);
        startActivityForResult(intent, stepTwoRequestCode);
    }

    /**
     * Each branch sets the same three texts and swaps which input is visible. The hidden field
     * keeps its text but no longer counts toward Next.
     */
    public final void updateViewForAccountType() {
        if (presenter.accountType == 3) {
            ((TextView) findViewById(R.id.title)).setText(R.string.sign_up_phone);
            ((TextView) findViewById(R.id.accountNameNote)).setText(R.string.input_phone_note);
            ((TextView) findViewById(R.id.switchBtn)).setText(R.string.sign_up_email);
            phoneInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.sign_up_email);
            ((TextView) findViewById(R.id.accountNameNote)).setText(R.string.input_email_note);
            ((TextView) findViewById(R.id.switchBtn)).setText(R.string.sign_up_phone);
            phoneInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.VISIBLE);
        }

        updateNextButton();
    }

    public final void updateNextButton() {
        // A phone number needs more than six characters, so 7 digits enable Next and 6 do not. An
        // email needs only one character, because its format is checked only on click.
        boolean enabled = presenter.accountType == 3 ?
                phoneInput.getText().length() > 6 : emailInput.getText().length() > 0;
        findViewById(R.id.next).setEnabled(enabled);
    }

    public class RegistryStepOneClickListener extends BaseClickListener {

        @Override
        public void onDirectClick(View v) {
            // Only the switch button is handled here; back and next are handled in onViewClick.
            if (v.getId() == R.id.switchBtn) {
                // The keyboard is hidden before the visible input is swapped.
                hideKeyboard(RegistryStepOneActivity.this);
                // Any type other than 3 flips to 3, so after one tap the type is always 2 or 3.
                if (presenter.accountType == 3) {
                    presenter.accountType = 2;
                } else {
                    presenter.accountType = 3;
                }
                updateViewForAccountType();
            }
        }

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.next) {
                RegistryStepOnePresenter presenter = RegistryStepOneActivity.this.presenter;
                // The account is read through contextProvider, which is this activity, so in phone
                // mode it includes the country-code prefix.
                String account = presenter.contextProvider.getAccount();
                //手机号不做格式校验, 邮箱需符合邮箱格式
                if (presenter.accountType == 3 || account.matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-]+\\.)+([A-Za-z]{2,6})$")) {
                    presenter.getActivity().showLoading();
                    AccountApi api = presenter.accountApi;
                    RegistryStepOneActivity activity = presenter.getActivity();
                    int accountType = presenter.accountType;
                    AccountExistsCallback callback = new AccountExistsCallback(presenter, presenter.getActivity(), ApiResponse.class);
                    // The reply is handled by AccountExistsCallback, which is built with the
                    // presenter and this activity.
                    api.checkAccountExists(activity, accountType, account, callback);
                } else {
                    // Only email input can reach this branch, since phone accounts always pass the
                    // check above.
                    presenter.getActivity().showToast(presenter.getActivity().getString(R.string.invalid_email_address));
                }
            }
        }
    }

    public class NextEnableWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of either input, keeping Next in step with the current field.
            updateNextButton();
        }
    }
}
