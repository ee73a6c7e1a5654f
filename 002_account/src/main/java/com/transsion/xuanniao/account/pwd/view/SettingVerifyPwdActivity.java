/*
 * Password gate in front of a restore-factory-settings flow that ends in wiping account data and
 * signing out. When a logged-in account has a password, the verify flow of VerifyPwdActivity runs
 * first, and onSuccess opens the clear confirmation dialog. Otherwise that dialog opens at once.
 * Confirming it starts a cloud data clear. On success, the code logs out when still logged in, or
 * goes straight to logoutSuccess, which notifies the clear URI, removes the account and closes the
 * page.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.content.DialogInterface;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.login.presenter.LoginManager;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;

import tech.palm.lib.cloud.ICloudManager;

/**
 * Setting verify pwd activity.
 */
public class SettingVerifyPwdActivity extends VerifyPwdActivity {
    private AccountRes account;
    private PromptDialog promptDialog;

    @Override
    public void create() {
        // The base verify screen runs only for a logged-in account that has a stored password.
        // Without a login or a password, there is nothing to check, and the dialog opens at once.
        if (ClientPrefs.get(this).getIsLoggedIn()) {
            account = TeeManager.instance().getAccountInfo(this);
            if (account != null && account.existPassword) {
                super.create();
                return;
            }
        }
        // On the no-password path the title is blanked, so only the dialog stands out.
        getActionBar().setTitle("");
        showClearNote();
    }

    @Override
    public String operation() {
        return getString(R.string.xn_restore_factory_settings);
    }

    @Override
    public String accountId() {
        // Returns an empty string when not logged in or when no account info was stored.
        if (account != null) {
            return account.username;
        }
        return "";
    }


    @Override
    public void onSuccess() {
        LogUtils.d("check pwd success");
        showClearNote();
    }

    @Override
    public void logoutSuccess() {
        LogUtils.d("logout success");
        // Listeners of the clear URI are notified before the stored account and login state are
        // removed.
        SettingManager.notifyChange(this, ProviderConfigs.URI_CLEAR);
        SettingManager.removeSetAccount(getContext());
        LoginManager.clearLogin(this);
        hideWaitDialog();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideWaitDialog();
    }

    @Override
    public void logoutFailed() {
        hideWaitDialog();
    }


    private void showClearNote() {
        // The dialog is built once and reused; a later call only re-shows it if it has been
        // dismissed.
        if (promptDialog == null) {
            promptDialog = new PromptDialog
                    .Builder(this, R.style.dialog_soft_input)
                    .setTitle(getString(R.string.xn_clear_title))
                    .setMessage(getString(R.string.xn_clear_note))
                    .setPositiveButton(getString(R.string.xn_clear_all), null)
                    .setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .show();
            // The positive listener is attached to the button after show(). It dismisses the
            // dialog, then clears data only when isPalmIdApp() is true; otherwise nothing further
            // happens.
            promptDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptDialog.dismiss();
                    if (XNApiManager.instance().isPalmIdApp()) {
                        clearCloudData();
                    }
                }
            });
            // Touching outside does not cancel, so the dialog closes only through one of its
            // buttons.
            promptDialog.setCanceledOnTouchOutside(false);
        } else if (!promptDialog.isShowing()) {
            promptDialog.show();
        }
    }

    /**
     * Carrying out remote data cleaning tasks.
     */
    private void clearCloudData() {
        showWaitDialog(getString(R.string.xn_logout_now));
        LogUtils.d("clear cloud data");
        ICloudManager.Instance().clearCloudData(this, false, new int[0], new ICloudManager.IClearDataCallback() {
            @Override
            public void onSuccess() {
                // If the user is still logged in after the clear, a logout is started; if not, the
                // logout-success cleanup runs directly.
                if (ClientPrefs.get(SettingVerifyPwdActivity.this).getIsLoggedIn()) {
                    LogUtils.d("logout");
                    logout();
                } else {
                    logoutSuccess();
                }
            }

            @Override
            public void onFailure(int i) {
                hideWaitDialog();
            }
        });
    }
}
