/*
 * The screen contract for verifying by phone number. It supplies the typed phone, the captcha text
 * and the verification code through getters. It receives the captcha image, success notices, a
 * login note, error and limit messages and the captcha countdown state through its show methods.
 */
package com.transsion.xuanniao.account.verify.presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IVerifyPhoneView extends IView {
    /**
     * 人机验证
     * @param bitmap
     */
    public void showCaptcha(Bitmap bitmap);

    public String getImageCaptcha();

    public String getPhone();

    public void acquireCodeSuccess();

    public void showLoginNote(boolean isShow);

    public String getVerification();

    public void verifySuccess();

    public void showCaptchaError();

    public void showCodeError();

    public void showAcquireCodeDayLimit();

    public void showAcquireCodeMonthLimit();

    public void showCaptchaLimitError(boolean isShow, long time);

    public void showAccountError();

    public void showCaptchaReduction();

}
