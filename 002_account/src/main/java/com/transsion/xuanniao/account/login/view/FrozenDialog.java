package com.transsion.xuanniao.account.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class FrozenDialog {

    @SuppressLint("StringFormatInvalid")
    public static void show(Activity context, long endTime) {
        long endTimeMillis = endTime - System.currentTimeMillis();
        long endTimeSceond = endTimeMillis / 1000;
        int surplushour = 0;
        int surplusminute = 0;
        if (endTimeSceond > 0) {
            surplushour = (int) (endTimeSceond / 3600);
            surplusminute = (int) (endTimeSceond / 60 % 60);
        }
        new PromptDialog.Builder(context, R.style.dialog_soft_input)
                .setMessage(context.getString(R.string.xn_frozen_tips, surplushour, surplusminute))
                .setPositiveButton(context.getString(R.string.xn_confirm), null)
                .show();
    }
}
