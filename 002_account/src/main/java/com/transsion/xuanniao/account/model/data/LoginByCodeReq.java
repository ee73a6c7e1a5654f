/*
 * Write-only body filled through setters; extraInfo is an int that stays 0 unless set.
 * LoginMode.loginByVerificationCode posts it as it is, without the CommReq wrapping used by
 * password and third-party sign-in.
 */
package com.transsion.xuanniao.account.model.data;

/** Code login body; phone as "cc-number". */
public class LoginByCodeReq {
    private String phone;
    private String email;
    private String verificationCode;
    private int extraInfo;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }
}
