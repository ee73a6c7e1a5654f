/*
 * Shows the account security screen: masked phone, email and emergency contact, a password row and
 * a fingerprint switch. Every row click goes through SafeCenterClick to a go* method. If the
 * account has a password, that method opens VerifyPwdActivity with its own request code; otherwise
 * it shows a set-password prompt. onActivityResult then maps each verify code to the matching
 * manage screen, and that screen's result reloads the account and redraws the page. Account and
 * emergency state live in the presenter, which is seeded from the intent extra and saved and
 * restored with the instance state.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.center.presenter.ISafeCenterView;
import com.transsion.xuanniao.account.center.presenter.SafeCenterPresenter;
import com.transsion.xuanniao.account.comm.encrypt.XNKeyStoreManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.XNFingerprint;
import com.transsion.xuanniao.account.comm.widget.XNSwitch;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;
import com.transsion.xuanniao.account.pwd.PwdUtils;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SafeCenterActivity extends BaseActivity implements ISafeCenterView {

    /**
     * Request codes for the two-step flows: each verify code (odd) leads to its bind code (even)
     * in onActivityResult. The first matching branch of that if-chain wins, so these values must
     * not equal PwdUtils.REQ_SET_PWD or XNFingerprint.SET_FINGERPRINT.
     */
    private final int reqVerifyPwdForPhone = 1001;
    private int reqBindPhone = 1002;
    private final int reqVerifyPwdForEmail = 1003;
    private int reqBindEmail = 1004;
    private final int reqVerifyPwdForContact = 1005;
    private int reqBindContact = 1006;
    private final int reqVerifyPwdForThird = 1007;
    private int reqBindThird = 1008;
    private final int reqVerifyPwdForChangePwd = 1009;
    private final int reqVerifyPwdForFingerprint = 1010;
    private final int reqVerifyPwdForUnbindFingerprint = 1011;

    private SafeCenterPresenter presenter;
    /**
     * Makes the account-security analytics event in showEmergencyContact fire only on its first
     * call for this activity instance.
     */
    private boolean isFirst = true;
    /**
     * Must be set before fillDataToPage or showEmergencyContact runs, because both wrap the masked
     * text with it.
     */
    private BidiFormatter bidiFormatter;
    private XNFingerprint xnFingerprint;
    /**
     * In this activity setChecked is called only in init and in the two finger callbacks. Its
     * state decides whether a fingerprint action binds or unbinds.
     */
    private XNSwitch fingerprintSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_safe_center);

        // The presenter must exist and be attached before init, which reads haveFingerprint from
        // it. If the "account" extra is missing or not an AccountRes, setAccount is skipped.
        presenter = new SafeCenterPresenter();
        presenter.attachView(this);
        Object obj = getIntent().getSerializableExtra("account");
        if (obj instanceof AccountRes) {
            presenter.setAccount((AccountRes) obj);
        }
        initActionBar();
        init();
        // Assigned here, before the fillDataToPage call on the next line, which needs it.
        bidiFormatter = BidiFormatter.getInstance();
        fillDataToPage(presenter.getAccount());
        // Emergency contacts are loaded through the presenter. The emergency row is filled only
        // through the showEmergencyContact view callback.
        presenter.getEmergencyContacts();
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_safe_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        // Each row gets its own SafeCenterClick. onSingleClick tells the rows apart by view id.
        findViewById(R.id.phoneL).setOnClickListener(new SafeCenterClick());
        findViewById(R.id.emailL).setOnClickListener(new SafeCenterClick());
        findViewById(R.id.emergencyContactL).setOnClickListener(new SafeCenterClick());
        findViewById(R.id.pwdL).setOnClickListener(new SafeCenterClick());
        findViewById(R.id.thirdL).setOnClickListener(new SafeCenterClick());

        fingerprintSwitch = findViewById(R.id.fingerprintSwitch);
        fingerprintSwitch.setChecked(presenter.haveFingerprint());
        xnFingerprint = new XNFingerprint(this, new XNFingerprint.XNFingerprintListen() {
            @Override
            public void onSetSuccess() {
                // Reached after the user has set up a system fingerprint from XNFingerprint's
                // note. Binding still goes through password verification in goBindFingerprint.
                goBindFingerprint();
            }

            @Override
            public void onAuthenticationSuccess(String registerId) {
                // The switch state picks the direction. Checked means a fingerprint is already
                // bound, so a successful authentication unbinds that registerId; unchecked binds
                // it.
                if (fingerprintSwitch.isChecked()) {
                    // close
                    presenter.fingerUnbind(registerId);
                } else {
                    presenter.fingerBind(registerId);
                }
            }
        });
        findViewById(R.id.fingerprintL).setOnClickListener(new SafeCenterClick());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the screen, and the item is still passed on to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored in every branch except SET_FINGERPRINT, which forwards
        // everything. Example: with a password set, tapping the phone row starts verification with
        // 1001; RESULT_OK here opens ManagePhoneActivity with 1002; RESULT_OK for 1002 reloads the
        // account and redraws.
        if (requestCode == reqVerifyPwdForPhone) {
            // 从验证登录密码页面返回

            if (resultCode == Activity.RESULT_OK) {
                // 验证登录密码成功,可以进入绑定手机页面
                AthenaImpl.getInstance(getContext()).bindShow("SC", "phone", AthenaUtils.bindStatus(presenter.getPhone()));
                Intent intent = new Intent(this, ManagePhoneActivity.class);
                intent.putExtra("phone", presenter.getPhone());
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, reqBindPhone);
            }
        } else if (requestCode == reqBindPhone) {
            // 从绑定手机页面返回
            if (resultCode == Activity.RESULT_OK) {
                // 绑定手机成功, 刷新账户
                SettingManager.notifyChange(this, ProviderConfigs.URI_SETTING);
                // The whole account is reloaded from TeeManager's stored copy rather than only the
                // phone being patched, so any field the manage screen changed is picked up.
                // notifyChange first tells observers of the settings URI.
                presenter.setAccount(TeeManager.instance().getAccountInfo(this));// 更新整个account对象数据
                fillDataToPage(presenter.getAccount());
            }
        } else if (requestCode == reqBindEmail) {
            //从绑定邮箱页面返回
            if (resultCode == Activity.RESULT_OK) {
                // 绑定邮箱成功, 刷新账户
                SettingManager.notifyChange(this, ProviderConfigs.URI_SETTING);
                // Same refresh as the phone branch: notify, reload from TeeManager, redraw.
                presenter.setAccount(TeeManager.instance().getAccountInfo(this));// 重新从本地取整个account对象数据
                fillDataToPage(presenter.getAccount());
            }
        } else if (requestCode == reqVerifyPwdForEmail) {
            // 从验证登录密码页面返回

            if (resultCode == Activity.RESULT_OK) {
                // 验证登录密码成功,可以进入绑定邮箱页面
                AthenaImpl.getInstance(getContext()).bindShow("SC","email", AthenaUtils.bindStatus(presenter.getEmail()));
                Intent intent = new Intent(this, ManageEmailActivity.class);
                intent.putExtra("email", presenter.getEmail());
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, reqBindEmail);
            }
        } else if (requestCode == reqVerifyPwdForContact) {
            // 从验证登录密码页面返回

            if (resultCode == Activity.RESULT_OK) {
                // 验证登录密码成功,可以进入管理紧急联系人页面
                Intent intent = new Intent(this, ManageEmergencyContactActivity.class);
                // The current emergency contact goes to the manage screen, which may be null if
                // none was loaded.
                intent.putExtra("emergency", presenter.getEmergency());
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, reqBindContact);
            }
        } else if (requestCode == reqBindContact) {
            // 从添加紧急联系人页面返回
            if (resultCode == Activity.RESULT_OK) {
                // 联系人添加成功 回显紧急联系人
                if (data == null) {
                    // RESULT_OK with no data leaves the shown contact as it is.
                    return;
                }
                Object obj = data.getSerializableExtra("emergency");
                // Only a returned Emergency object replaces the presenter's one. isFirst is
                // already false by then, so no analytics event is sent again.
                if (obj instanceof EmergencyListRes.Emergency) {
                    presenter.setEmergency((EmergencyListRes.Emergency) obj);
                    showEmergencyContact(presenter.getEmergency());
                }
            }
        } else if (requestCode == reqVerifyPwdForThird) {
            // 从验证登录密码页面返回

            if (resultCode == Activity.RESULT_OK) {
                // 验证登录密码成功,可以进入绑定三方账户页面
                Intent intent = new Intent(this, TripartiteListActivity.class);
                // The third-party list screen is told whether a phone or email is bound.
                intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
                intent.putExtra("accountId", presenter.getAccountId());
                startActivityForResult(intent, reqBindThird);
            }
        } else if (requestCode == reqVerifyPwdForChangePwd) {
            // 从验证登录密码页面返回
            if (resultCode == Activity.RESULT_OK) {
                // 验证登录密码成功，可以进入设置登录密码页
                Intent intent = new Intent(this, SetPwdActivity.class);
                // Started without a request code, so nothing comes back to onActivityResult from
                // the password change.
                intent.putExtra("pwdChange", true);
                startActivity(intent);
            }
        } else if (requestCode == PwdUtils.REQ_SET_PWD) {
            // 从给用户设置登录密码页面返回
            if (resultCode == Activity.RESULT_OK) {
                // 设置登录密码成功
                presenter.setHavePwd(true);
                TeeManager.instance().saveAccountInfo(getContext(), presenter.getAccount());// 更新本地保存的账户数据
                fillDataToPage(presenter.getAccount());
            }
        } else if (requestCode == XNFingerprint.SET_FINGERPRINT) {
            // fingerprint
            if (xnFingerprint != null) {
                // The fingerprint helper gets every result code and decides itself what success
                // means.
                xnFingerprint.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == reqVerifyPwdForFingerprint) {
            if (resultCode == Activity.RESULT_OK) {
                // The bind and unbind verifications both end in authentication.
                // onAuthenticationSuccess chooses bind or unbind from the switch state.
                xnFingerprint.startAuthenticate();
            }
        } else if (requestCode == reqVerifyPwdForUnbindFingerprint) {
            if (resultCode == Activity.RESULT_OK) {
                xnFingerprint.startAuthenticate();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void fillDataToPage(AccountRes accountRes) {
        // A null account leaves every field as it was.
        if (accountRes != null) {
            TextView textView = findViewById(R.id.phone);
            if (TextUtils.isEmpty(accountRes.phone)) {
                textView.setText(getString(R.string.xn_unbind));
            } else {
                // The masked phone is wrapped as left-to-right so its digits and symbols keep
                // their order inside a right-to-left layout.
                textView.setText(bidiFormatter.unicodeWrap(FormatUtil.markPhone(accountRes.phone), TextDirectionHeuristics.LTR));
            }

            textView = findViewById(R.id.email);
            if (TextUtils.isEmpty(accountRes.email)) {
                textView.setText(getString(R.string.xn_unbind));
            } else {
                textView.setText(bidiFormatter.unicodeWrap(FormatUtil.markEmail(accountRes.email), TextDirectionHeuristics.LTR));
            }

            textView = findViewById(R.id.pwdLabel);
            // Shows the change wording when a password exists and the set wording when it does
            // not.
            textView.setText(accountRes.existPassword ? getString(R.string.xn_pwd_change) : getString(R.string.xn_set_pwd));
        }
    }

    @Override
    public void showEmergencyContact(EmergencyListRes.Emergency emergency) {
        TextView textView = findViewById(R.id.emergencyContact);
        // Phone wins over email. If both are empty the text is left unchanged, and only a null
        // contact shows the unbound text.
        if (emergency != null) {
            if (!TextUtils.isEmpty(emergency.phone)) {
                textView.setText(bidiFormatter.unicodeWrap(FormatUtil.markPhone(emergency.phone), TextDirectionHeuristics.LTR));
            } else if (!TextUtils.isEmpty(emergency.email)) {
                textView.setText(bidiFormatter.unicodeWrap(FormatUtil.markEmail(emergency.email), TextDirectionHeuristics.LTR));
            }
        } else {
            textView.setText(getString(R.string.xn_unbind));
        }
        if (isFirst) {
            // Analytics gets the bound items of the account, plus whether an emergency contact
            // exists.
            AthenaImpl.getInstance(getContext()).accountSecurityShow(AthenaUtils.bindList(presenter.getAccount(), emergency != null));
            isFirst = false;
        }
    }

    @Override
    public void fingerBindSuccess(String fingerId) {
        try {
            // 加密后保存指纹id
            XNKeyStoreManager keyStoreManager = new XNKeyStoreManager(getContext());
            TeeManager.instance().saveFingerprint(getContext(), keyStoreManager.encryptRSA(fingerId));
            fingerprintSwitch.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fingerUnbindSuccess() {
        // An empty string replaces the stored encrypted id before the switch is turned off.
        TeeManager.instance().saveFingerprint(getContext(), "");
        fingerprintSwitch.setChecked(false);
    }

    /**
     * A non-static inner class, so it can call the activity's private go* methods.
     */
    class SafeCenterClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.phoneL) {
                goBindPhone();
            } else if (v.getId() == R.id.emailL) {
                goBindEmail();
            } else if (v.getId() == R.id.emergencyContactL) {
                goBindContact();
            } else if (v.getId() == R.id.pwdL) {
                goChangePwd();
            } else if (v.getId() == R.id.thirdL) {
                goThird();
            } else if (v.getId() == R.id.fingerprintL) {
                // Checked: confirm with a dialog, then unbind after password check. Unchecked:
                // bind only if a system fingerprint exists; otherwise XNFingerprint shows its
                // note, and its onSetSuccess later calls goBindFingerprint.
                if (fingerprintSwitch.isChecked()) {
                    // close
                    showCloseFingerprint();
                } else {
                    // open
                    if (xnFingerprint.hasSetSystemFeature()) {
                        goBindFingerprint();
                    } else {
                        xnFingerprint.showSetNote();
                    }
                }
            }
        }
    }

    /**
     * The positive button leads to password verification for unbinding; the negative listener does
     * nothing.
     */
    private void showCloseFingerprint() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_fingerprint_close_title))
                .setMessage(getString(R.string.xn_fingerprint_close_note))
                .setPositiveButton(getString(R.string.xn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goUnbindFingerprint();
                    }
                }).setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .show();
    }


    private void goUnbindFingerprint() {
        // Unlike the other go* paths, this one goes straight to verification with no isHavePwd
        // check.
        Intent intent = new Intent(this, VerifyPwdActivity.class);
        intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
        intent.putExtra("source", "UF");
        intent.putExtra("operation", R.string.xn_close_set);
        intent.putExtra("accountId", presenter.getAccountId());
        startActivityForResult(intent, reqVerifyPwdForUnbindFingerprint);
    }

    private void goBindFingerprint() {
        // The same pattern is shared by the other go* methods: with a password, open
        // VerifyPwdActivity with a per-action source tag, operation text and request code; without
        // one, show the set-password prompt.
        if (presenter.isHavePwd()) {
            Intent intent = new Intent(this, VerifyPwdActivity.class);
            intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
            intent.putExtra("source", "SF");
            intent.putExtra("operation", R.string.xn_fingerprint_bind);
            intent.putExtra("accountId", presenter.getAccountId());
            startActivityForResult(intent, reqVerifyPwdForFingerprint);
        } else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    private void goChangePwd() {
        // The analytics click is logged before the password check, so it counts even when only the
        // set-password prompt appears.
        AthenaImpl.getInstance(getContext()).modifyPasswordCl();
        if (presenter.isHavePwd()) {
            Intent intent = new Intent(this, VerifyPwdActivity.class);
            intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
            intent.putExtra("source", "CP");
            intent.putExtra("operation", R.string.xn_pwd_change);
            intent.putExtra("accountId", presenter.getAccountId());
            startActivityForResult(intent, reqVerifyPwdForChangePwd);
        } else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    private void goThird() {
        // Logged before the password check, as in goChangePwd.
        AthenaImpl.getInstance(getContext()).addAccountCl();
        if (presenter.isHavePwd()) {
            Intent intent = new Intent(this, VerifyPwdActivity.class);
            intent.putExtra("source", "BT");
            intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
            intent.putExtra("operation", R.string.xn_bind_third);
            intent.putExtra("accountId", presenter.getAccountId());
            startActivityForResult(intent, reqVerifyPwdForThird);
        } else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    private void goBindEmail() {
        // The email row follows the same verify-then-manage pattern, with reqVerifyPwdForEmail.
        AthenaImpl.getInstance(getContext()).bindMailCl();
        if (presenter.isHavePwd()) {
            Intent intent = new Intent(this, VerifyPwdActivity.class);
            intent.putExtra("source", "BE");
            intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
            intent.putExtra("operation", R.string.xn_bind_email);
            intent.putExtra("accountId", presenter.getAccountId());
            startActivityForResult(intent, reqVerifyPwdForEmail);
        } else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    private void goBindPhone() {
        // The phone row follows the same verify-then-manage pattern, with reqVerifyPwdForPhone.
        AthenaImpl.getInstance(getContext()).bindPhoneCl();
        if (presenter.isHavePwd()) {
            Intent intent = new Intent(this, VerifyPwdActivity.class);
            intent.putExtra("source", "BP");
            intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
            intent.putExtra("operation", R.string.xn_bind_phone);
            intent.putExtra("accountId", presenter.getAccountId());
            startActivityForResult(intent, reqVerifyPwdForPhone);
        } else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    private void goBindContact() {
        // Verifying with reqVerifyPwdForContact leads to ManageEmergencyContactActivity in
        // onActivityResult.
        AthenaImpl.getInstance(getContext()).emergencyInformationCl();
        if (presenter.isHavePwd()) {
            Intent intent = new Intent(this, VerifyPwdActivity.class);
            intent.putExtra("source", "BC");
            intent.putExtra("havePhoneOrEmail", presenter.havePhoneOrEmail());
            intent.putExtra("operation", R.string.xn_add_to_account);
            intent.putExtra("accountId", presenter.getAccountId());
            startActivityForResult(intent, reqVerifyPwdForContact);
        } else {
            PwdUtils.showSetPwdNote(this, getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved only when an account exists. The emergency entry may hold null.
        if (presenter != null) {
            AccountRes accountRes = presenter.getAccount();
            if (accountRes != null) {
                outState.putSerializable("account", accountRes);
                outState.putSerializable("emergency", presenter.getEmergency());
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate has already filled the page from the intent extra. It replaces the
        // presenter's account and emergency with the saved ones but does not redraw the views.
        super.onRestoreInstanceState(savedInstanceState);
        if (presenter != null) {
            if (savedInstanceState.containsKey("account")) {
                presenter.setAccount((AccountRes) savedInstanceState.getSerializable("account"));
            }
            if (savedInstanceState.containsKey("emergency")) {
                presenter.setEmergency((EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency"));
            }
        }
    }
}
