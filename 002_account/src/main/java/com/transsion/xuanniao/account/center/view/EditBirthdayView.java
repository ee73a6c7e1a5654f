/*
 * Shows a year-month-day picker dialog filled in with a stored birthday or the phone's current
 * date, then sends the chosen date to the account update service. The birthday field always holds
 * the latest date as a zero-padded "yyyy-MM-dd" string. show() sets it from the starting date, and
 * the picker's change listener rewrites it on every change, so confirm just sends whatever the
 * field holds. On success the listener receives that same string. A failure with code 400012 gets
 * a birthday-specific warning, and other failures fall back to the callback's default handling.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;
import com.transsion.widgetslib.widget.timepicker.OSDateTimePicker;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.utils.DateUtils;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;

import java.util.Calendar;
import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;

public class EditBirthdayView {
    private OSDateTimePickerDialog dialog;
    private Button positiveButton;
    private ModifyListen modifyListen;
    /**
     * Last picked date as "yyyy-MM-dd"; modifyBirthday sends it and passes it to the listener.
     */
    private String birthday;
    /**
     * Set on every show(); the network callbacks read it through EditBirthdayView.this and return
     * early when it is null.
     */
    private BaseActivity activity;

    public void show(BaseActivity activity, String birthdayStr) {
        this.activity = activity;
        // Months stay 1-based in this method and are shifted back to 0-based only when handed to
        // the picker.
        int year = DateUtils.getPhoneYear();
        int month = DateUtils.getPhoneMonth() + 1;
        int day = DateUtils.getPhoneDay();
        if (!TextUtils.isEmpty(birthdayStr)) {
            // Only the first three dash-separated parts are read, so "1990-3-7" gives 1990, 3 and
            // 7; with fewer than three parts the phone date is kept.
            String[] dateParts = birthdayStr.split("-");
            if (dateParts.length >= 3) {
                this.birthday = birthdayStr;
                year = Integer.parseInt(dateParts[0]);
                month = Integer.parseInt(dateParts[1]);
                day = Integer.parseInt(dateParts[2]);
            }
        }
        // Normalises the starting date before any picker change, so "1990-3-7" becomes
        // "1990-03-07" and confirming without scrolling still sends a padded date.
        toBirthday(year, month, day);
        dialog = new OSDateTimePickerDialog(activity, year, month - 1, day)
                .setTitle(activity.getString(R.string.xn_birthday))

                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(activity.getString(R.string.xn_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(activity).modifyBirthdayCl("confirm");
                        modifyBirthday();
                    }
                })
                .setNegativeButton(activity.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(activity).modifyBirthdayCl("cancel");
                    }
                })
                .setOnChangeListener(new OSDateTimePickerDialog.OnChangeListener() {
                    @Override
                    public void onChange(OSDateTimePicker dateTimePicker, Calendar calendar, int year, int month, int day, int hour, int minute, int amOrPm) {
                        toBirthday(year, month + 1, day);
                    }
                });
        // The year range runs from 99 years before the current year up to the current year.
        dialog.setYearDuration(DateUtils.getPhoneYear() - 99, DateUtils.getPhoneYear()); // 设置显示的年份选择范围
        dialog.setFormat("yyyy-MM-dd");
        dialog.create().show();
    }

    /**
     * Builds "year-MM-dd", padding a month or day below 10 with a leading zero, so (2001, 9, 15)
     * becomes "2001-09-15"; the year is not padded.
     */
    private void toBirthday(int year, int month, int day) {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        birthday = sb.toString();
    }

    public void setModifyListen(ModifyListen modifyListen) {
        this.modifyListen = modifyListen;
    }

    private void modifyBirthday() {
        // The wait dialog shown here is hidden again on the success path, the failure path and the
        // exception path.
        activity.showWaitDialog(activity.getString(R.string.xn_loading));
        IAccountMode accountMode = new AccountMode();
        HashMap<String, String> params = new HashMap<>();
        params.put("birthday", birthday);
        try {
            accountMode.accountUpdate(activity, params, new NetCallBack<EncryptRes>(activity, EncryptRes.class) {
                @Override
                public void onSuccess(int httpCode, EncryptRes data, String tag) {
                    if (EditBirthdayView.this.activity == null) {
                        return;
                    }
                    AthenaImpl.getInstance(EditBirthdayView.this.activity).modifyBirthdayResult(1, null);
                    EditBirthdayView.this.activity.hideWaitDialog();
                    if (modifyListen != null) {
                        modifyListen.onSuccess(birthday);
                    }
                }

                // Resends using the current birthday value, which shows the wait dialog again.
                @Override
                public void onRetry() {
                    modifyBirthday();
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    if (EditBirthdayView.this.activity == null) {
                        return;
                    }
                    AthenaImpl.getInstance(EditBirthdayView.this.activity).modifyBirthdayResult(0, String.valueOf(data.code));
                    EditBirthdayView.this.activity.hideWaitDialog();
                    // Code 400012 gets its own birthday message; every other code goes to
                    // NetCallBack's default failure handling.
                    if (data.code == 400012) {
                        EditBirthdayView.this.activity.warning(EditBirthdayView.this.activity.getString(R.string.xn_birthday_error));
                    } else {
                        super.onFailed(data, tag);
                    }
                }
            });
        } catch (Exception e) {
            // Covers only exceptions thrown while sending the request; server failures arrive in
            // onFailed.
            e.printStackTrace();
            if (activity == null) {
                return;
            }
            activity.hideWaitDialog();
            activity.warning(activity.getString(R.string.xn_net_unavailable));
        }
    }

    public interface ModifyListen {
        void onSuccess(String birthday);
    }
}
