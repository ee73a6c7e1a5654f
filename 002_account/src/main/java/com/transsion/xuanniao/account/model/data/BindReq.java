/*
 * Write-only request body: phone, e-mail and verification code are set through setters and have no
 * getters.
 */
package com.transsion.xuanniao.account.model.data;

public class BindReq {
    private String phone;
    private String email;
    private String verificationCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
