package com.transsion.xuanniao.account.model.data;

/** Password login body; the password is RSA-encrypted. */
public class LoginCaptchaReq {
    public String phone;
    public String email;
    public String username;
    public String password;
    public String captchaCode;
    public String captchaTicket;
    public int extraInfo;
}
