/*
 * Gender codes as plain ints, with no value defined for unset.
 */
package com.transsion.xuanniao.account.comm.constant;

public class Gender {
    public static final int MALE = 1;
    public static final int FEMALE = 2;
}
