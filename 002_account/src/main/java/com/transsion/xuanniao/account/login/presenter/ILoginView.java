/*
 * The calls a login screen must offer. Getters return the typed account, password, codes and
 * captcha state. Callbacks cover captcha display, code requests, error states, policy data and a
 * finished login.
 */
package com.transsion.xuanniao.account.login.presenter;

import android.graphics.Bitmap;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

/** The login screen as LoginPresenter drives it. */
public interface ILoginView extends IView {
    String getAccount();

    /** GlobalConstant.ACCOUNT_* of the typed account. */
    int getType();

    String getPwd();

    String getVerificationCode();

    String getImageCaptcha();

    boolean isImageCaptchaVisible();

    void showCaptcha(String captchaCode, Bitmap captcha);

    void showCaptchaReduction();

    void displayCaptchaCodeInput();

    void acquireCodeSuccess();

    void showAcquireCodeDayLimit();

    void showAcquireCodeMonthLimit();

    void showCodeError();

    void showCodeHelpTips();

    void byCodeShowCaptchaError();

    void byPwdShowCaptchaError();

    void showPwdError();

    /**
     * Both limit methods take a show flag and a remaining time in milliseconds.
     */
    void showFiveLimitError(boolean isShow, long millisUntilFinished);

    void showCaptchaLimitError(boolean isShow, long millisUntilFinished);

    void showFrozenError(long endTime);

    void getPolicySuccess(PolicyRes result, String tag);

    void loginSuccess(String eventType, LoginRes result);

    void saveAccount(AccountRes account);
}
