/*
 * Plain holder pairing a phone string with a VerificationCode.Data; it does not extend
 * ApiResponse.
 */
package com.transsion.xuanniao.lib.model.data;

public class LoginBySms {
    public String phone;
    public VerificationCode.Data verification;
}
