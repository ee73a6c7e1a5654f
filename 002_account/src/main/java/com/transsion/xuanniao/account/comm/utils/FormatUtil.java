package com.transsion.xuanniao.account.comm.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/** Input checks and display forms. Phones are "cc-number". */
public class FormatUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PHONE = Pattern.compile("^\\d{5,15}$");

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * -1 when valid, else the first rule broken: 1 length 6 to 20, 2 starts with a letter,
     * 3 letters, digits and underscores only, 4 no "_" at the end. 0, not used by another
     * account, is the server's answer.
     */
    public static int checkAccountId(String id) {
        if (id == null || id.length() < 6 || id.length() > 20) return 1;
        if (!Character.isLetter(id.charAt(0))) return 2;
        if (!id.matches("[A-Za-z0-9_]+")) return 3;
        if (id.endsWith("_")) return 4;
        return -1;
    }

    /** -1 when valid, else the first rule broken: 0 length 8 to 16, 1 both letters and digits. */
    public static int checkPwd(String pwd) {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 16) return 0;
        if (!pwd.matches(".*[A-Za-z].*") || !pwd.matches(".*\\d.*")) return 1;
        return -1;
    }

    public static String markEmail(String email) {
        if (TextUtils.isEmpty(email) || !email.contains("@")) return email;
        int at = email.indexOf('@');
        String name = email.substring(0, at);
        String shown = name.length() <= 2 ? name.substring(0, 1) : name.substring(0, 2);
        return shown + "****" + email.substring(at);
    }

    public static String markPhone(String phone) {
        if (TextUtils.isEmpty(phone)) return phone;
        String number = phone.contains("-") ? phone.substring(phone.indexOf('-') + 1) : phone;
        String masked = number.length() <= 4 ? number
                : number.substring(0, Math.min(3, number.length() - 4)) + "****" + number.substring(number.length() - 4);
        return phone.contains("-") ? "+" + phone.substring(0, phone.indexOf('-')) + " " + masked : masked;
    }

    /** "86-138..." as "+86 138...". */
    public static String phone(String phone) {
        if (TextUtils.isEmpty(phone)) return "";
        int dash = phone.indexOf('-');
        return dash < 0 ? phone : "+" + phone.substring(0, dash) + " " + phone.substring(dash + 1);
    }

    /** Remaining time in whole minutes, at least 1. */
    public static String millisToM(long millis) {
        return String.valueOf(Math.max(1, (millis + 59999) / 60000));
    }

    public static String timestampToTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
