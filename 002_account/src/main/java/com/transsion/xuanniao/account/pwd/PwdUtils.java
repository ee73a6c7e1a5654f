/*
 * Shows a prompt dialog asking the user to set a password, and logs both the display and the
 * user's choice to analytics. The positive button opens SetPwdActivity for a result. The negative
 * button only logs "later". The two overloads differ only in the request code passed to
 * startActivityForResult.
 */
package com.transsion.xuanniao.account.pwd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class PwdUtils {

    /**
     * Request code for the first overload; the caller's onActivityResult should check for 9001 to
     * handle the result from SetPwdActivity.
     */
    public static final int REQ_SET_PWD = 9001;

    /**
     * Uses REQ_SET_PWD. The from value is recorded as the source of the prompt.
     */
    public static void showSetPwdNote(final Activity activity, String content, String from) {
        AthenaImpl.getInstance(activity).noPasswordShow(from);
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_set_pwd_note))
                .setMessage(content)
                .setPositiveButton(activity.getString(R.string.xn_dialog_set_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(activity, SetPwdActivity.class);
                        // The result is delivered to the activity that showed the dialog.
                        activity.startActivityForResult(intent, REQ_SET_PWD);
                        AthenaImpl.getInstance(activity).noPasswordCl("now");
                    }
                }).setNegativeButton(activity.getString(R.string.xn_not_set_pwd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AthenaImpl.getInstance(activity).noPasswordCl("later");
            }
        }).show();
    }

    /**
     * Same as the other overload, but the caller chooses reqCode, so one activity can tell several
     * password prompts apart.
     */
    public static void showSetPwdNote(final Activity activity, String content, String from, int reqCode) {
        AthenaImpl.getInstance(activity).noPasswordShow(from);
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_set_pwd_note))
                .setMessage(content)
                .setPositiveButton(activity.getString(R.string.xn_dialog_set_pwd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(activity, SetPwdActivity.class);
                        activity.startActivityForResult(intent, reqCode);
                        AthenaImpl.getInstance(activity).noPasswordCl("now");
                    }
                }).setNegativeButton(activity.getString(R.string.xn_not_set_pwd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Declining only logs; the caller gets no activity result in this case.
                AthenaImpl.getInstance(activity).noPasswordCl("later");
            }
        }).show();
    }
}
