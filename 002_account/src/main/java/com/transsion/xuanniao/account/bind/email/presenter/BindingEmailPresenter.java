/*
 * Drives the email-binding screen: it fetches an image captcha, sends it with the email to request
 * a verification code, and then submits the email and code to bind them. The ticket returned by
 * acquireCaptcha is kept in imageTicket and sent by acquireCode, so a captcha fetch has to succeed
 * before a code request can match. Every network callback returns early once the view is detached,
 * and onRetry re-runs the same request. A captcha rate-limit answer is saved in ClientPrefs and
 * drives a countdown that reports to the view through showCaptchaLimitError.
 */
package com.transsion.xuanniao.account.bind.email.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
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
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;
import com.transsion.xuanniao.account.model.impl.VerificationModel;

public class BindingEmailPresenter extends BasePresenter<IBindingEmailView> {

    /**
     * Countdown for the captcha rate limit. It is null until the first limit and is cleared before
     * each replacement.
     */
    private CountHelper captchaHelper;

    /**
     * Ticket from the last successful captcha fetch. It stays null until acquireCaptcha succeeds
     * and is overwritten by every later fetch.
     */
    private String imageTicket;
    /**
     * Set by the activity from its intent and only stored and returned here.
     */
    private String accountId;

    private IAccountMode accountMode = new AccountMode();
    /**
     * One model built for the binding scene serves both the captcha request and the code request.
     */
    private IVerificationModel verificationModel = new VerificationModel(GlobalConstant.SCENE_BINDING);

    /**
     * Shows a wait dialog and sends the typed email and code. The dialog is hidden on success, on
     * failure and when starting the request throws.
     */
    public void binding() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));

        BindReq bindReq = new BindReq();
        bindReq.setEmail(getIView().getEmail());
        bindReq.setVerificationCode(getIView().getSmsCode());

        try {
            accountMode.accountBind(activity(), bindReq, new NetCallBack<EncryptRes>(activity(), EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes result, String tag) {
                    // Results can arrive after the activity has detached, so no UI is touched
                    // then.
                    if (!isViewAttached()) return;

                    activity().hideWaitDialog();
                    getIView().onSuccess();
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;

                    // A retry calls binding again, which re-reads both fields, so edits made since
                    // the first attempt are sent.
                    binding();
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    if (!isViewAttached()) return;

                    activity().hideWaitDialog();
                    // A wrong code and an already-bound account get their own UI; any other code
                    // falls back to the base callback's handling.
                    if (data.code == NetworkConstants.CAPTCHA_ERROR) {//短信验证码错误
                        getIView().showCodeError();
                    } else if (data.code == NetworkConstants.ACCOUNT_EXIST) {
                        getIView().showAccountExistError();
                    } else {
                        super.onFailed(data, tag);
                    }
                }
            });


        } catch (Exception e) {
            // If starting the request throws, the dialog opened above is closed and a
            // network-unavailable warning is shown instead.
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }


    /**
     * Shows no wait dialog itself but hides one on every result; the activity's refresh click
     * opens that dialog first.
     */
    public void acquireCaptcha() {
        verificationModel.acquireCaptcha(activity(), new NetCallBack<CaptchaRes>(activity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes result, String tag) {
                if (!isViewAttached()) return;

                activity().hideWaitDialog();
                // The ticket is stored before the image is shown, so the next acquireCode pairs
                // with this image.
                imageTicket = result.getCaptchaTicket();
                getIView().showCaptcha(BitmapUtils.base64ToBitmap(result.getCaptchaBase64()));
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;

                acquireCaptcha();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) return;

                activity().hideWaitDialog();
                // On a too-frequent answer with errorExtend, the end time is saved and a countdown
                // starts. The activity reads the saved time back when it opens, so the limit
                // outlasts leaving the screen.
                if (data.code == NetworkConstants.CAPTCHA_FREQUENT) {
                    if (null != data.errorExtend) {
                        ClientPrefs prefs = ClientPrefs.get(activity());
                        prefs.setCaptchaLimit(data.errorExtend.getEndTime());
                        prefs.save();
                        showCaptchaLimit(data.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailed(data, tag);
                }
                // Runs on every failure, so the old captcha image never stays on screen after a
                // failed fetch.
                getIView().showCaptchaReduction();
            }
        });
    }


    /**
     * limitTime is an absolute epoch time in millis. For example, an end of 1,000,060,000 with a
     * current time of 1,000,000,000 gives a 60,000 ms countdown; an end at or before now returns
     * without one, so a stale saved limit does nothing.
     */
    public void showCaptchaLimit(long limitTime) {
        long millis = limitTime - System.currentTimeMillis();
        if (millis <= 0) return;
        // Stops any running countdown first, so two timers never write to the error view.
        clearCount();
        captchaHelper = new CountHelper(new CountHelper.CountListener() {
            @Override
            public void countFinish() {
                // When the countdown ends, the limit error is hidden.
                getIView().showCaptchaLimitError(false, 0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                getIView().showCaptchaLimitError(true, millisUntilFinished);
            }
        });

        captchaHelper.init(millis);
        captchaHelper.startCount();
    }


    public void clearCount() {
        if (null != captchaHelper) captchaHelper.clearCount();
    }

    public boolean isShowCaptchaLimit() {
        // True only while a countdown runs; the activity's text watcher uses it to keep the error
        // visible.
        return null != captchaHelper && captchaHelper.isCounting();
    }

    public BindingEmailActivity activity() {
        // Casts the view's context, so a view whose context is not BindingEmailActivity throws
        // ClassCastException.
        return (BindingEmailActivity) getIView().getContext();
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    /**
     * Sends the typed captcha, the stored ticket and the email to request a verification code.
     */
    public void acquireCode() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));

        AcquireCodeReq acquireCodeReq = new AcquireCodeReq();
        acquireCodeReq.setCaptchaCode(getIView().getImageCaptcha());
        acquireCodeReq.setCaptchaTicket(imageTicket);
        acquireCodeReq.setEmail(getIView().getEmail());

        verificationModel.acquireCode(activity(), acquireCodeReq, new NetCallBack<AcquireCodeRes>(activity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes result, String tag) {
                if (!isViewAttached()) return;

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
                if (!isViewAttached()) return;

                activity().hideWaitDialog();
                // Day and month limits open dialogs. A captcha error shows an inline error and
                // fetches a new image and ticket.
                if (data.code == NetworkConstants.VERIFICATION_DAY_LIMIT) {//当日获取验证码次数过多
                    getIView().showAcquireCodeDayLimit();
                } else if (data.code == NetworkConstants.VERIFICATION_MONTH_LIMIT) {//获取验证码次数达到月上限
                    getIView().showAcquireCodeMonthLimit();
                } else if (data.code == NetworkConstants.CAPTCHA_ERROR) {//图形验证码错误
                    getIView().showCaptchaError();
                    acquireCaptcha();
                } else if (data.code == NetworkConstants.ACCOUNT_EXIST) {
                    getIView().showAccountExistError();
                } else {
                    super.onFailed(data, tag);
                    // Any other failure also fetches a new captcha, so the next request carries a
                    // fresh ticket.
                    acquireCaptcha();
                }
            }
        });
    }

}
