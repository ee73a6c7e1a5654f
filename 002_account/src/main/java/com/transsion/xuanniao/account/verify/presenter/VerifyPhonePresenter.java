/*
 * Drives a phone verification flow through a verification model bound to the reset-password scene:
 * it fetches an image captcha, requests an SMS code with the captcha answer, then checks the SMS
 * code. Each step keeps a server ticket that the next request sends: imageTicket from the captcha
 * goes with acquireCode, and codeTicket from acquireCode goes with verifyCode. So the calls must
 * run in that order. Every network callback returns early once the view is detached, and the
 * hosting activity is the view's context cast to VerifyPhoneActivity. A server-imposed captcha
 * cooldown is saved to ClientPrefs and shown as a CountHelper countdown.
 */
package com.transsion.xuanniao.account.verify.presenter;

import android.text.TextUtils;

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
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.model.impl.VerificationModel;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class VerifyPhonePresenter extends BasePresenter<IVerifyPhoneView> {
    private IVerificationModel verificationModel = new VerificationModel(GlobalConstant.SCENE_RESET_PASSWORD);
    /**
     * Ticket from the last successful captcha fetch; it stays null until a captcha arrives and is
     * sent with the next code request.
     */
    private String imageTicket;
    /**
     * codeTicket is set only when acquireCode succeeds, and countryCode is filled lazily by the
     * getters below.
     */
    private String codeTicket, countryCode;
    /**
     * Countdown for the captcha cooldown; showCaptchaLimit replaces it and clearCount stops it.
     */
    private CountHelper captchaHelper;

    /**
     * Does not show the wait dialog itself but hides it on success and failure, so a caller may
     * show it first.
     */
    public void acquireCaptcha() {
        verificationModel.acquireCaptcha(activity(), new NetCallBack<CaptchaRes>(activity(), CaptchaRes.class) {

            @Override
            public void onSuccess(int code, CaptchaRes result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                imageTicket = result.getCaptchaTicket();
                // The server sends the image as base64, which is decoded into a Bitmap for the
                // captcha view.
                getIView().showCaptcha(BitmapUtils.base64ToBitmap(result.getCaptchaBase64()));
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                // Retrying re-issues the whole request with a new callback.
                acquireCaptcha();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // captcha requests exceeded the limit
                if (data.code == NetworkConstants.CAPTCHA_FREQUENT) {
                    // The cooldown end time is stored and counted down only when the error carries
                    // errorExtend.
                    if (data.errorExtend != null) {
                        ClientPrefs prefs = ClientPrefs.get(activity());
                        // The stored end time lets a later screen resume the countdown, as
                        // VerifyAccountActivity does on start.
                        prefs.setCaptchaLimit(data.errorExtend.getEndTime());
                        prefs.save();
                        showCaptchaLimit(data.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailed(data, tag);
                }
                // Runs for every failure, after either branch, so the captcha image is always
                // replaced by the placeholder.
                getIView().showCaptchaReduction();
            }
        });
    }

    /**
     * time is an absolute end timestamp in milliseconds. If it ends 90,000 ms from now, a 90,000
     * ms countdown starts. If it has already passed, nothing changes and any earlier helper is
     * kept.
     */
    public void showCaptchaLimit(long time) {
        long count = time - System.currentTimeMillis();
        if (count > 0) {
            // Stops the previous countdown so two helpers never update the error view at once.
            clearCount();
            captchaHelper = new CountHelper(new CountHelper.CountListener() {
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
            });
            captchaHelper.init(count);
            captchaHelper.startCount();
        }
    }

    public void clearCount() {
        if (captchaHelper != null) {
            captchaHelper.clearCount();
        }
    }

    /**
     * True only while a helper exists and is still counting.
     */
    public boolean isShowCaptchaLimit() {
        if (captchaHelper != null) {
            return captchaHelper.isCounting();
        }
        return false;
    }

    public void acquireCode() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        AcquireCodeReq acquireCodeReq = new AcquireCodeReq();
        acquireCodeReq.setCaptchaCode(getIView().getImageCaptcha());
        acquireCodeReq.setCaptchaTicket(imageTicket);
        // The phone is sent as country code, dash, number: code "91" with number "9876543210"
        // gives "91-9876543210".
        acquireCodeReq.setPhone(getCountryCode() + "-" + getIView().getPhone());
        verificationModel.acquireCode(activity(), acquireCodeReq, new NetCallBack<AcquireCodeRes>(activity(), AcquireCodeRes.class) {

            @Override
            public void onSuccess(int code, AcquireCodeRes result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                getIView().acquireCodeSuccess();
                // Stored only after the view has been told of success; verifyCode reads it.
                codeTicket = result.getTicket();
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
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // Captcha errors, unknown accounts and unmatched errors all fetch a new captcha,
                // while the day and month limits leave the current one.
                if (data.code == NetworkConstants.VERIFICATION_DAY_LIMIT) {
                    getIView().showAcquireCodeDayLimit();
                } else if (data.code == NetworkConstants.VERIFICATION_MONTH_LIMIT) {
                    getIView().showAcquireCodeMonthLimit();
                } else if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                    getIView().showCaptchaError();
                    acquireCaptcha();
                } else if (data.code == NetworkConstants.ACCOUNT_NOT_EXIST) {
                    // A logged-in user gets an account error, and anyone else gets the login note
                    // instead.
                    if (ClientPrefs.get(activity()).getIsLoggedIn()) {
                        getIView().showAccountError();
                    } else {
                        getIView().showLoginNote(true);
                    }
                    acquireCaptcha();
                } else {
                    super.onFailed(data, tag);
                    acquireCaptcha();
                }
            }
        });
    }

    public void verifyCode() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading_verify_account));
        VerifyCodeReq verifyCodeReq = new VerifyCodeReq();
        verifyCodeReq.setPhone(getCountryCode() + "-" + getIView().getPhone());
        verifyCodeReq.setTicket(codeTicket);
        verifyCodeReq.setVerificationCode(getIView().getVerification());
        // Catches exceptions thrown while issuing the request, then hides the dialog and shows a
        // network warning. Server failures arrive in onFailed instead.
        try {
            verificationModel.verifyCode(activity(), verifyCodeReq, new NetCallBack<VerifyCodeRes>(activity(), VerifyCodeRes.class) {

                @Override
                public void onSuccess(int code, VerifyCodeRes result, String tag) {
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
                public void onFailed(BaseData data, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    // In this step a CAPTCHA_ERROR code is shown as a wrong SMS code, not a wrong
                    // image captcha.
                    if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                        getIView().showCodeError();
                    } else {
                        super.onFailed(data, tag);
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
     * Throws ClassCastException if the attached view's context is not a VerifyPhoneActivity.
     */
    private VerifyPhoneActivity activity() {
        return (VerifyPhoneActivity) getIView().getContext();
    }

    /**
     * Looks the code up from CountryData only while the cached value is null or empty, then reuses
     * it.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        return countryCode;
    }

    /**
     * Same lazy lookup, then prefixes "+", so "91" becomes "+91". An empty or null code is
     * returned unchanged.
     */
    public String getCountryCodeWithPlus() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "+" + countryCode;
    }

    /**
     * Setting null or empty makes the next getter look the code up again.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Null until acquireCode has succeeded.
     */
    public String getCodeTicket() {
        return codeTicket;
    }
}
