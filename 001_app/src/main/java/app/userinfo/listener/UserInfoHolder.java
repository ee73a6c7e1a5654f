/*
 * Receives a birthday picked in BirthdayDialog for UserInfoActivity, keeping year, month and day
 * on its presenter and saving the date as one field.
 */
package app.userinfo.listener;

import app.dialog.BirthdayDialog;

import com.transsion.xuanniao.lib.user.center.view.UserInfoActivity;

import java.util.Locale;

public class UserInfoHolder implements BirthdayDialog.Listener {

    public final UserInfoActivity activity;

    public UserInfoHolder(UserInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the picked date for the next opening and saves it as yyyy-MM-dd.
     */
    @Override
    public void onDate(int year, int month, int day) {
        activity.presenter.selectedYear = year;
        activity.presenter.selectedMonth = month;
        activity.presenter.selectedDay = day;
        // Locale.US keeps ASCII digits and zero padding; for example 1990, 3, 7 gives
        // "1990-03-07". The month is written as received, with no offset added.
        activity.presenter.saveField("birthday", String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
    }

}
