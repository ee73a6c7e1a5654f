/*
 * Drives binding a phone number to the account. An image captcha is fetched first, and its ticket
 * is kept in imageTicket. acquireCode later sends that ticket with the typed captcha and the phone
 * to request an SMS code, and binding submits phone and SMS code. Callbacks hide the wait dialog,
 * map known error codes to view methods and pass others to the default handler. onRetry reissues
 * the same call, and most callbacks return early once the view is detached. A captcha rate limit
 * starts a CountHelper countdown that updates the view on every tick.
 */
package com.transsion.xuanniao.account.bind.phone.presenter;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.widget.CountHelper;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.IVerificationModel;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;
import com.transsion.xuanniao.account.model.impl.VerificationModel;

public class BindingPhonePresenter extends BasePresenter<IBindingPhoneView> {

    private IAccountMode accountMode = new AccountMode();
    /**
     * Verification requests from this model are tagged with the binding scene.
     */
    private IVerificationModel verificationModel = new VerificationModel(GlobalConstant.SCENE_BINDING);
    /**
     * Ticket of the last captcha image; it stays null until acquireCaptcha succeeds, and
     * acquireCode sends it unchanged.
     */
    private String imageTicket;
    /**
     * Countdown for the current captcha rate limit; it is replaced whenever a new limit is shown.
     */
    private CountHelper captchaHelper;
    private String accountId;
    /**
     * Cached country code, filled lazily by getCountryCode.
     */
    private String countryCode;

    public void binding() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        BindReq req = new BindReq();
        req.setPhone(getIView().getPhone());
        req.setVerificationCode(getIView().getSmsCode());
        // Exceptions thrown while building or sending the request close the dialog and show a
        // network-unavailable warning instead of crashing.
        try {
            accountMode.accountBind(activity(), req, new NetCallBack<EncryptRes>(activity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes data, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    getIView().onSuccess();
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    // Retrying rereads phone and SMS code from the view and shows the wait dialog
                    // again.
                    binding();
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    if (!isViewAttached()) return;
                    activity().hideWaitDialog();
                    // On bind, CAPTCHA_ERROR refers to the SMS code, so the code error is shown
                    // rather than the image captcha error.
                    if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                        getIView().showCodeError();
                    } else if(data.code == NetworkConstants.ACCOUNT_EXIST){
                        getIView().showAccountExistError();
                    }else {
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

    public void acquireCaptcha() {
        verificationModel.acquireCaptcha(activity(), new NetCallBack<CaptchaRes>(activity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // The ticket pairs the next acquireCode request with the image shown here.
                imageTicket = data.getCaptchaTicket();
                getIView().showCaptcha(BitmapUtils.base64ToBitmap(data.getCaptchaBase64()));
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                acquireCaptcha();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // The limit's end time is saved in ClientPrefs and a countdown is started; without
                // errorExtend, no countdown is shown.
                if (data.code == NetworkConstants.CAPTCHA_FREQUENT) {
                    if (data.errorExtend != null) {
                        ClientPrefs prefs = ClientPrefs.get(activity());
                        prefs.setCaptchaLimit(data.errorExtend.getEndTime());
                        prefs.save();
                        showCaptchaLimit(data.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailed(data, tag);
                }
                // Called after every failure, whatever the code.
                getIView().showCaptchaReduction();
            }
        });
    }

    /**
     * Example: endTime 30000 ms after now gives leftTime 30000 and a 30-second countdown. An
     * endTime already past does nothing and keeps any running countdown.
     */
    public void showCaptchaLimit(long endTime) {
        long leftTime = endTime - System.currentTimeMillis();
        if (leftTime > 0) {
            // Stops the previous countdown so two helpers never update the same view.
            clearCount();
            captchaHelper = new CountHelper(new CountHelper.CountListener() {
                @Override
                public void countFinish() {
                    // When time runs out, the limit message is hidden.
                    getIView().showCaptchaLimitError(false, 0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    getIView().showCaptchaLimitError(true, millisUntilFinished);
                }
            });
            captchaHelper.init(leftTime);
            captchaHelper.startCount();
        }
    }

    public void clearCount() {
        if (captchaHelper != null) {
            captchaHelper.clearCount();
        }
    }

    /**
     * True only while a countdown exists and is still running.
     */
    public boolean isShowCaptchaLimit() {
        if (captchaHelper != null) {
            return captchaHelper.isCounting();
        }
        return false;
    }

    /**
     * Expects acquireCaptcha to have succeeded, so that imageTicket matches the image the user
     * typed from.
     */
    public void acquireCode() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        AcquireCodeReq acquireCodeReq = new AcquireCodeReq();
        acquireCodeReq.setCaptchaCode(getIView().getImageCaptcha());
        acquireCodeReq.setCaptchaTicket(imageTicket);
        acquireCodeReq.setPhone(getIView().getPhone());
        verificationModel.acquireCode(activity(), acquireCodeReq, new NetCallBack<AcquireCodeRes>(activity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                getIView().acquireCodeSuccess();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                acquireCode();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                activity().hideWaitDialog();
                if (data.code == NetworkConstants.VERIFICATION_DAY_LIMIT) {
                    getIView().showAcquireCodeDayLimit();
                } else if (data.code == NetworkConstants.VERIFICATION_MONTH_LIMIT) {
                    getIView().showAcquireCodeMonthLimit();
                } else if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                    getIView().showCaptchaError();
                    acquireCaptcha();
                } else if(data.code == NetworkConstants.ACCOUNT_EXIST){
                    getIView().showAccountExistError();
                }else {
                    super.onFailed(data, tag);
                    acquireCaptcha();
                }
            }
        });
    }

    /**
     * Example: country code "86" gives "+86".
     */
    public String getCountryCodeWithPlus() {
        return "+" + getCountryCode();
    }

    public String getCountryCode() {
        // An empty or null code, including one set through setCountryCode, is replaced by the
        // default from CountryData on the next call.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Casts the view's context, so the view must live in a BindingPhoneActivity or this throws
     * ClassCastException.
     */
    private BindingPhoneActivity activity() {
        return ((BindingPhoneActivity) getIView().getContext());
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
