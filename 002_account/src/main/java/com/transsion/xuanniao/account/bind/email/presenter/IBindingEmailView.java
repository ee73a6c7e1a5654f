/*
 * Callbacks the binding presenter uses to read the typed email, captcha and code and to show
 * results, errors, limits and captcha images.
 */
package com.transsion.xuanniao.account.bind.email.presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IBindingEmailView extends IView {

    String getEmail();

    String getSmsCode();

    void onSuccess();

    void showCodeError();

    void showCaptcha(Bitmap bitmap);

    String getImageCaptcha();

    void acquireCodeSuccess();

    void showAcquireCodeDayLimit();

    void showCaptchaError();

    void showAccountExistError();

    /**
     * show=false hides the error; when it is true, millisUntilFinished is the remaining limit
     * time.
     */
    void showCaptchaLimitError(boolean show, long millisUntilFinished);

    void showAcquireCodeMonthLimit();

    void showCaptchaReduction();
}
