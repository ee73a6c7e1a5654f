/*
 * Gives a stricter phone check than FormatUtil's, and hands the email check on to FormatUtil.
 */
package com.transsion.xuanniao.account.comm.utils;

import java.util.regex.Pattern;

/** Stricter checks gating "get code". */
public class FormatUtils {
    /**
     * Needs 6 to 15 digits with no leading zero: "123456" passes, "012345" fails.
     */
    private static final Pattern REAL_PHONE = Pattern.compile("^[1-9]\\d{5,14}$");

    public static boolean checkRealPhone(String phone) {
        return phone != null && REAL_PHONE.matcher(phone).matches();
    }

    public static boolean checkEmail(String email) {
        return FormatUtil.checkEmail(email);
    }
}
