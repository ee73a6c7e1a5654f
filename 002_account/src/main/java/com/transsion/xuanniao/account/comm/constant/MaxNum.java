/*
 * Maximum input lengths for phone number, email and account ID.
 */
package com.transsion.xuanniao.account.comm.constant;

public class MaxNum {

    public final static int PHONE = 15; // 最大手机号长度
    public final static int EMAIL = 100; // 最大邮箱长度
    public final static int ACCOUNT_ID = 50; // 个人账号最大长度
}
