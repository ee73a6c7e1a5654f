/*
 * Write-only body with phone or e-mail, ticket and code, each set through a setter.
 * VerificationModel.verifyCode wraps it with CommReq, so with TEE enabled it is sent encrypted.
 */
package com.transsion.xuanniao.account.model.data;

public class VerifyCodeReq {
    private String phone;
    private String email;
    private String ticket;
    private String verificationCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}
