/*
 * Static string helpers: one fits a string to an exact length, the other builds a string of random
 * decimal digits from one shared SecureRandom.
 */
package com.transsion.xuanniao.account.comm.utils;

import java.security.SecureRandom;

public class MathUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** s cut or right-padded with '0' to len characters. */
    public static String makeUpNewData(String s, int len) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < len) {
            sb.append('0');
        }
        // Example: ("12", 4) gives "1200" and ("12345", 3) gives "123"; a null s counts as empty.
        return sb.substring(0, len);
    }

    public static String randomDigitNumber(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
