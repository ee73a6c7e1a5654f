package com.transsion.xuanniao.account.model.data;

/** An image captcha; captchaCode is filled when the server answers it for the client. */
public class CaptchaRes {
    private String captchaTicket;
    private String captchaBase64;
    private String captchaCode;

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public String getCaptchaBase64() {
        return captchaBase64;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }
}
