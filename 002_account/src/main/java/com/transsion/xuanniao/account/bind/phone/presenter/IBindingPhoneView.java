/*
 * Callbacks through which BindingPhonePresenter reads the phone, SMS code and typed captcha from
 * the screen, and reports captcha images, success and each error case back to it.
 */
package com.transsion.xuanniao.account.bind.phone.presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IBindingPhoneView extends IView {

    String getPhone();

    String getSmsCode();

    void onSuccess();

    void showCaptcha(Bitmap bitmap);

    String getImageCaptcha();

    void acquireCodeSuccess();

    void showAcquireCodeFrequently();

    void showCaptchaError();

    void showCodeError();

    void showAccountExistError();

    void showAcquireCodeDayLimit();

    void showAcquireCodeMonthLimit();

    void showCaptchaLimitError(boolean isShow, long millisUntilFinished);

    void showCaptchaReduction();

}
