/*
 * The screen contract for verifying by email. The presenter reads the email, the captcha text and
 * the verification code from it. It pushes back the captcha image, success notices, a login note,
 * error and limit messages and the captcha countdown.
 */
package com.transsion.xuanniao.account.verify.presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IVerifyEmailView extends IView {
    /**
     * 人机验证
     * @param bitmap
     */
    public void showCaptcha(Bitmap bitmap);

    public String getImageCaptcha();

    public String getEmail();

    public void acquireCodeSuccess();

    public String getVerification();

    public void verifySuccess();

    /**
     * Gets false after a code is sent, and true for a missing account when no user is logged in.
     */
    public void showLoginNote(boolean isShow);

    public void showCaptchaError();

    public void showCodeError();

    public void showAcquireCodeDayLimit();

    public void showAcquireCodeMonthLimit();

    /**
     * Gets true with the remaining milliseconds on each countdown tick, and false with 0 at the
     * end.
     */
    public void showCaptchaLimitError(boolean isShow, long time);

    public void showAccountError();

    public void showCaptchaReduction();

}
