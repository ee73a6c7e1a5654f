/*
 * The screen contract for verifying an account that may be either a phone number or an email. The
 * presenter reads the typed account, its type, the captcha text and the verification code from it.
 * It pushes back the captcha image, success notices, error and limit messages and the captcha
 * countdown.
 */
package com.transsion.xuanniao.account.verify.presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IVerifyAccountView extends IView {
    /**
     * 人机验证
     * @param bitmap
     */
    public void showCaptcha(Bitmap bitmap);

    public String getImageCaptcha();

    public void acquireCodeSuccess();

    public void showCaptchaError();

    public String getVerification();

    public void verifySuccess();

    /**
     * Compared with GlobalConstant.ACCOUNT_PHONE to choose between sending the account as a phone
     * or as an email.
     */
    public int getType();

    public String getAccount();

    public void showCodeError();

    public void accountError();

    public void showAcquireCodeDayLimit();

    public void showAcquireCodeMonthLimit();

    /**
     * Gets true with the remaining milliseconds on each countdown tick, and false with 0 when the
     * countdown ends.
     */
    public void showCaptchaLimitError(boolean isShow, long time);

    public void showCaptchaReduction();

}
