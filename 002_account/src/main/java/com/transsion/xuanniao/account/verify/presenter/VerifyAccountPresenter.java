/*
 * Drives account verification through three network steps that are linked by fields.
 * acquireCaptcha fetches an image captcha and keeps its ticket. acquireCode sends that ticket with
 * the typed captcha to request a code for the phone or email account, and keeps the ticket it
 * returns. verifyCode submits that ticket with the typed code. Every callback returns early once
 * the view has detached, and a captcha-frequency failure starts a CountHelper countdown to the end
 * time the server gives.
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
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class VerifyAccountPresenter extends BasePresenter<IVerifyAccountView> {
    /**
     * Created in the constructor with GlobalConstant.SCENE_VERIFY, and used for all three
     * requests.
     */
    private IVerificationModel verificationModel;
    /**
     * Ticket from the latest captcha success. It is null until one arrives, so acquireCode called
     * earlier sends a null ticket.
     */
    private String imageTicket;
    /**
     * Ticket from a successful acquireCode, which verifyCode sends. It is null if no code was
     * acquired yet.
     */
    private String codeTicket;
    /**
     * Cached country code, filled on first use from CountryData or set through setCountryCode.
     */
    private String countryCode;
    /**
     * Countdown for the captcha frequency limit. It is null until showCaptchaLimit first starts
     * one.
     */
    private CountHelper captchaHelper;

    public VerifyAccountPresenter() {
        verificationModel = new VerificationModel(GlobalConstant.SCENE_VERIFY);
    }

    public void acquireCaptcha() {
        verificationModel.acquireCaptcha(activity(), new NetCallBack<CaptchaRes>(activity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes entity, String tag) {
                // Responses can arrive after the view has detached; returning here avoids calling
                // into a view or activity that is gone.
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                imageTicket = entity.getCaptchaTicket();
                // The captcha arrives as Base64 and is decoded into a Bitmap for the view.
                getIView().showCaptcha(BitmapUtils.base64ToBitmap(entity.getCaptchaBase64()));
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                // A retry repeats the whole captcha request with a new callback.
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
                    // Without errorExtend there is no end time, so nothing is stored and no
                    // countdown starts.
                    if (baseData.errorExtend != null) {
                        ClientPrefs prefs = ClientPrefs.get(activity());
                        // The server's end time is written to ClientPrefs and saved before the
                        // local countdown starts.
                        prefs.setCaptchaLimit(baseData.errorExtend.getEndTime());
                        prefs.save();

                        showCaptchaLimit(baseData.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailed(baseData, tag);
                }
                // Runs after every failure branch once the view is attached, including the
                // frequency-limit one.
                getIView().showCaptchaReduction();
            }
        });
    }

    /**
     * time is an absolute end in epoch milliseconds. An end 90,000 ms from now gives temp 90000,
     * so a 90-second countdown starts. An end already passed gives temp <= 0, nothing happens, and
     * any running countdown is left alone.
     */
    public void showCaptchaLimit(long time) {
        long temp = time - System.currentTimeMillis();
        if (temp > 0) {
            // The earlier helper is cleared before its reference is overwritten, since after that
            // it could no longer be reached to clear.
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
                            // Each tick hands the remaining milliseconds to the view so it can
                            // show how long to wait.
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
     * True only while a helper exists and reports that it is still counting; false before any
     * limit was shown.
     */
    public boolean isShowCaptchaLimit() {
        if (captchaHelper != null) {
            return captchaHelper.isCounting();
        }
        return false;
    }

    public void acquireCode() {
        // The wait dialog shown here is hidden in both the success and failure callbacks, and a
        // retry shows it again by rerunning this method.
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        AcquireCodeReq acquireCodeReq = new AcquireCodeReq();
        // The typed captcha text is paired with imageTicket from the latest acquireCaptcha.
        acquireCodeReq.setCaptchaCode(getIView().getImageCaptcha());
        acquireCodeReq.setCaptchaTicket(imageTicket);
        // type 3: the account is a phone number without country code
        if (getIView().getType() == GlobalConstant.ACCOUNT_PHONE) {
            // Phone accounts are sent as country code, hyphen, number: code 1 and account 5550100
            // give "1-5550100".
            acquireCodeReq.setPhone(getCountryCode() + "-" + getIView().getAccount());
        } else {
            acquireCodeReq.setEmail(getIView().getAccount());
        }
        verificationModel.acquireCode(activity(), acquireCodeReq, new NetCallBack<AcquireCodeRes>(activity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes entity, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                getIView().acquireCodeSuccess();
                // verifyCode sends this ticket, so it must be stored before a verification is
                // submitted.
                codeTicket = entity.getTicket();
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
                // Day and month limits only show a message. Every other failure also fetches a new
                // captcha, so the next attempt uses a fresh image and ticket.
                if (baseData.code == NetworkConstants.VERIFICATION_DAY_LIMIT) {
                    getIView().showAcquireCodeDayLimit();
                } else if (baseData.code == NetworkConstants.VERIFICATION_MONTH_LIMIT) {
                    getIView().showAcquireCodeMonthLimit();
                } else if (baseData.code == NetworkConstants.CAPTCHA_ERROR) {
                    getIView().showCaptchaError();
                    acquireCaptcha();
                } else if (baseData.code == NetworkConstants.ACCOUNT_NOT_EXIST) {
                    getIView().accountError();
                    acquireCaptcha();
                } else {
                    super.onFailed(baseData, tag);
                    acquireCaptcha();
                }
            }
        });
    }

    /**
     * Sends codeTicket, so it should follow a successful acquireCode; the account is formatted the
     * same way as there.
     */
    public void verifyCode() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading_verify_account));
        VerifyCodeReq verifyCodeReq = new VerifyCodeReq();
        if (getIView().getType() == GlobalConstant.ACCOUNT_PHONE) {
            verifyCodeReq.setPhone(getCountryCode() + "-" + getIView().getAccount());
        } else {
            verifyCodeReq.setEmail(getIView().getAccount());
        }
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
                    // Here CAPTCHA_ERROR is shown to the view as a code error rather than a
                    // captcha error; other codes go to the shared NetCallBack handling.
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
     * The view's context must be a VerifyAccountActivity; any other context makes this cast throw
     * ClassCastException.
     */
    private VerifyAccountActivity activity() {
        return (VerifyAccountActivity) getIView().getContext();
    }

    /**
     * A null or empty cache is looked up again from CountryData on each call until a non-empty
     * value is found.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        return countryCode;
    }

    /**
     * Same lazy lookup, then adds a plus sign: "44" becomes "+44". A null or empty result is
     * returned as is, without the plus.
     */
    public String getCountryCodeWithPlus(){
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return "+" + countryCode;
        }
    }

    /**
     * Replaces the cached code; passing null or empty makes the next getter look it up again.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
