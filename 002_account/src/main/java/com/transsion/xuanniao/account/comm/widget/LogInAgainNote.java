/*
 * Shows a dialog telling the user the login has expired, with three choices: log in again clears
 * the login, later closes the dialog and finishes the calling activity, and delete data opens
 * ClearDataActivity for a result. The last two act on the activity only when the context is a
 * BaseActivity; otherwise they just close the dialog. The showing and each tap record an event
 * through AthenaImpl.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.login.presenter.LoginManager;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class LogInAgainNote {

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    public void show(Context context) {
        AthenaImpl.getInstance(context).expiredPopShow();
        // The dialog is shown at once, so the findViewById calls below find the views of
        // xn_login_again_note.
        PromptDialog promptDialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                .setTitle(context.getString(R.string.xn_security_note_title))
                .setView(R.layout.xn_login_again_note)
                .show();
        promptDialog.findViewById(R.id.loginAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(context).securityNotiCl("relogin");
                AthenaImpl.getInstance(context).reloginBySmsShow();
                LoginManager.clearLogin(context);
                promptDialog.dismiss();
            }
        });
        promptDialog.findViewById(R.id.notLoginNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(context).securityNotiCl("later");
                promptDialog.dismiss();
                if (context instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.finish();
                }
            }
        });
        promptDialog.findViewById(R.id.deleteData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AthenaImpl.getInstance(context).securityNotiCl("delete");
                promptDialog.dismiss();
                if (context instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    // Marks the clear-data screen as opened from the login timeout with source EX;
                    // its result returns to the activity under REQ_CLEAR_DATA.
                    Intent intent = new Intent(baseActivity, ClearDataActivity.class);
                    intent.putExtra("loginTimeout", true);
                    intent.putExtra("source", "EX");
                    baseActivity.startActivityForResult(intent, ClearDataActivity.REQ_CLEAR_DATA);
                }
            }
        });
        AccountRes account = TeeManager.instance().getAccountInfo(context);
        TextView note = promptDialog.findViewById(R.id.note);
        String tips;
        // With no stored account, the tip is formatted with an empty username.
        if (account == null) {
            tips = context.getString(R.string.xn_logout_tips, "");
        } else {
            tips = context.getString(R.string.xn_logout_tips, account.username);
        }
        // The literal placeholder YYYY-MM-DD hh:mm:ss in the tip is replaced by the stored
        // login-timeout timestamp, formatted by FormatUtil.
        note.setText(tips.replace("YYYY-MM-DD hh:mm:ss", FormatUtil.timestampToTime(ClientPrefs.get(context).getLoginTimeOut())));
        // A touch outside does not close the dialog, so the user is expected to choose one of the
        // three buttons.
        promptDialog.setCanceledOnTouchOutside(false);
    }
}
