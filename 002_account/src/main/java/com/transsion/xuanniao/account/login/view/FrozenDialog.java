/*
 * Shows a dialog with only a confirm button, stating how long the frozen state lasts as whole
 * hours and leftover minutes.
 */
package com.transsion.xuanniao.account.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class FrozenDialog {

    @SuppressLint("StringFormatInvalid")
    public static void show(Activity context, long endTime) {
        long leftMillis = endTime - System.currentTimeMillis();
        long leftSeconds = leftMillis / 1000;
        int surplushour = 0;
        int surplusminute = 0;
        // An end time that is now or past shows 0 and 0. For example, 7530 s left gives 7530/3600
        // = 2 hours and 7530/60 % 60 = 5 minutes. Hours are not wrapped at 24.
        if (leftSeconds > 0) {
            surplushour = (int) (leftSeconds / 3600);
            surplusminute = (int) (leftSeconds / 60 % 60);
        }
        new PromptDialog.Builder(context, R.style.dialog_soft_input)
                .setMessage(context.getString(R.string.xn_frozen_tips, surplushour, surplusminute))
                .setPositiveButton(context.getString(R.string.xn_confirm), null)
                .show();
    }
}
