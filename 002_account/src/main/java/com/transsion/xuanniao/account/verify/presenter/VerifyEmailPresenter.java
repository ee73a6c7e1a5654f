/*
 * Runs email verification in three linked steps, like the account presenter but for
 * GlobalConstant.SCENE_RESET_PASSWORD. acquireCaptcha keeps the image ticket. acquireCode sends it
 * with the typed captcha and the view's email, then keeps the code ticket. verifyCode submits that
 * ticket with the typed code. A missing account is shown in one of two ways depending on the saved
 * login flag, and the code ticket can be read through getCodeTicket.
 */
package com.transsion.xuanniao.account.verify.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.widget.CountHelper;
import com.transsion.xuanniao.account.model.IVerificationModel;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.model.impl.VerificationModel;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

public class VerifyEmailPresenter extends BasePresenter<IVerifyEmailView> {
    /**
     * Built with SCENE_RESET_PASSWORD in the constructor and shared by all three requests.
     */
    private IVerificationModel verificationModel;
    /**
     * Ticket from the latest captcha success, sent by acquireCode; null before the first captcha
     * arrives.
     */
    private String imageTicket;
    /**
     * Ticket from the last successful acquireCode, used by verifyCode and getCodeTicket.
     */
    private String codeTicket;
    /**
     * Countdown for the captcha frequency limit; null until a limit is first shown.
     */
    private CountHelper captchaHelper;

    public VerifyEmailPresenter() {
        verificationModel = new VerificationModel(GlobalConstant.SCENE_RESET_PASSWORD);
    }

    public void acquireCaptcha() {
        verificationModel.acquireCaptcha(activity(), new NetCallBack<CaptchaRes>(activity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes entity, String tag) {
                // Returning early keeps late responses from touching a detached view.
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                imageTicket = entity.getCaptchaTicket();
                getIView().showCaptcha(BitmapUtils.base64ToBitmap(entity.getCaptchaBase64()));
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                acquireCaptcha();
            }

            @Override
            public void onFailed(BaseData baseData, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // captcha request limit reached
                if (baseData.code == NetworkConstants.CAPTCHA_FREQUENT) {
                    // With no errorExtend there is no end time, so no limit is saved or counted
                    // down.
                    if (baseData.errorExtend != null) {
                        ClientPrefs prefs = ClientPrefs.get(activity());
                        prefs.setCaptchaLimit(baseData.errorExtend.getEndTime());
                        prefs.save();

                        showCaptchaLimit(baseData.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailed(baseData, tag);
                }
                // Shown after every failure while the view is attached, whatever the code.
                getIView().showCaptchaReduction();
            }
        });
    }

    /**
     * Example: an end time 30,000 ms ahead starts a 30-second countdown. An end time at or before
     * now starts nothing and keeps any current countdown.
     */
    public void showCaptchaLimit(long time) {
        long temp = time - System.currentTimeMillis();
        if (temp > 0) {
            // Clears the old helper before the field is replaced, since it cannot be reached
            // afterwards.
            clearCount();
            captchaHelper = new CountHelper(
                    new CountHelper.CountListener() {
                        @Override
                        public void countFinish() {
                            if (!isViewAttached()) {
                                return;
                            }
                            getIView().showCaptchaLimitError(false, 0);
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isViewAttached()) {
                                return;
                            }
                            getIView().showCaptchaLimitError(true, millisUntilFinished);
                        }
                    }
            );
            captchaHelper.init(temp);
            captchaHelper.startCount();
        }
    }

    public void clearCount() {
        if (captchaHelper != null) {
            captchaHelper.clearCount();
        }
    }

    /**
     * False until a countdown has been created; after that, whatever the helper reports for
     * isCounting.
     */
    public boolean isShowCaptchaLimit() {
        if (captchaHelper != null) {
            return captchaHelper.isCounting();
        }
        return false;
    }

    public void acquireCode() {
        // Hidden again in both the success and failure callbacks; a retry reruns this method and
        // shows it again.
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        AcquireCodeReq acquireCodeReq = new AcquireCodeReq();
        acquireCodeReq.setCaptchaCode(getIView().getImageCaptcha());
        acquireCodeReq.setCaptchaTicket(imageTicket);
        // The email is taken straight from the view, with no type check or country code.
        acquireCodeReq.setEmail(getIView().getEmail());
        verificationModel.acquireCode(activity(), acquireCodeReq, new NetCallBack<AcquireCodeRes>(activity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes entity, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                getIView().acquireCodeSuccess();
                codeTicket = entity.getTicket();
                // Hides the login note that an earlier missing-account failure may have shown.
                getIView().showLoginNote(false);
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                acquireCode();
            }

            @Override
            public void onFailed(BaseData baseData, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // Only the two limit codes skip fetching a new captcha; every other failure
                // refreshes it.
                if (baseData.code == NetworkConstants.VERIFICATION_DAY_LIMIT) {
                    getIView().showAcquireCodeDayLimit();
                } else if (baseData.code == NetworkConstants.VERIFICATION_MONTH_LIMIT) {
                    getIView().showAcquireCodeMonthLimit();
                } else if (baseData.code == NetworkConstants.CAPTCHA_ERROR) {
                    getIView().showCaptchaError();
                    acquireCaptcha();
                } else if (baseData.code == NetworkConstants.ACCOUNT_NOT_EXIST) {
                    // If ClientPrefs says a user is logged in, the view shows an account error;
                    // otherwise it shows the login note. A new captcha is fetched either way.
                    boolean hasLogin = ClientPrefs.get(activity()).getIsLoggedIn();
                    if (hasLogin) {
                        getIView().showAccountError();
                    } else {
                        getIView().showLoginNote(true);
                    }
                    acquireCaptcha();
                } else {
                    super.onFailed(baseData, tag);
                    acquireCaptcha();
                }
            }
        });
    }

    /**
     * Uses codeTicket, so it should follow a successful acquireCode, or the ticket sent is null.
     */
    public void verifyCode() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading_verify_account));
        VerifyCodeReq verifyCodeReq = new VerifyCodeReq();
        verifyCodeReq.setEmail(getIView().getEmail());
        verifyCodeReq.setTicket(codeTicket);
        verifyCodeReq.setVerificationCode(getIView().getVerification());
        try {
            verificationModel.verifyCode(activity(), verifyCodeReq, new NetCallBack<VerifyCodeRes>(activity(), VerifyCodeRes.class) {
                @Override
                public void onSuccess(int code, VerifyCodeRes entity, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    getIView().verifySuccess();
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    verifyCode();
                }

                @Override
                public void onFailed(BaseData baseData, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    // CAPTCHA_ERROR from this request is shown as a code error; other codes use
                    // the shared NetCallBack handling.
                    if (baseData.code == NetworkConstants.CAPTCHA_ERROR) {
                        getIView().showCodeError();
                    } else {
                        super.onFailed(baseData, tag);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Throws ClassCastException unless the view's context is a VerifyEmailActivity.
     */
    private VerifyEmailActivity activity() {
        return (VerifyEmailActivity) getIView().getContext();
    }

    /**
     * Null until a code has been acquired successfully.
     */
    public String getCodeTicket() {
        return codeTicket;
    }
}
