/*
 * A request body holding a phone or e-mail, a captcha answer and a ticket behind setters, plus
 * public scene and type fields set directly.
 */
package com.transsion.xuanniao.account.model.data;

/** Body of acquire-code; VerificationModel adds the scene and the channel. */
public class AcquireCodeReq {
    private String phone;
    private String email;
    private String captchaCode;
    private String captchaTicket;
    public String scene;
    public String type;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public String getPhone() {
        return phone;
    }
}
