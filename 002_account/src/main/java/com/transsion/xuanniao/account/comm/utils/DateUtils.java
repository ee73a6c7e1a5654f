package com.transsion.xuanniao.account.comm.utils;

import java.util.Calendar;

/** Today's date on the phone; the month is 0-based like Calendar's. */
public class DateUtils {
    public static int getPhoneYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getPhoneMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getPhoneDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
