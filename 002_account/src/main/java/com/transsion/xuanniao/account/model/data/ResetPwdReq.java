/*
 * Password reset body carrying client id, phone or e-mail, ticket, verification code and the new
 * password.
 */
package com.transsion.xuanniao.account.model.data;

public class ResetPwdReq {
    public String clientId;
    public String phone;
    public String email;
    public String ticket;
    public String verificationCode;
    public String password;
}
