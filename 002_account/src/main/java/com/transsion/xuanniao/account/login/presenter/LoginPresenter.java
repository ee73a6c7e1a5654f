/*
 * Presenter behind the login screen: it reads the account, code, password and captcha typed into
 * the ILoginView, builds requests for the verification, login and key models, and turns their
 * NetCallBack results into view updates, saved preferences and AthenaImpl analytics events.
 * login() is the entry point; it first uploads a TEE signature key when one is needed, then
 * branches to code login or password login according to isLoginByCode. Fields shared across calls
 * hold the current captcha ticket, whether each mode needs a typed captcha, request counters
 * reported to analytics and two countdown helpers for server-imposed lockouts. Network callbacks
 * that touch the view first check isViewAttached, so replies arriving after the screen is gone do
 * nothing.
 */
package com.transsion.xuanniao.account.login.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.api.IPalmIdAppJob;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.comm.utils.RSAEncryptUtil;
import com.transsion.xuanniao.account.comm.widget.CountHelper;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.IAboutMode;
import com.transsion.xuanniao.account.model.IApplyKeyMode;
import com.transsion.xuanniao.account.model.ICloudConfigMode;
import com.transsion.xuanniao.account.model.ILoginMode;
import com.transsion.xuanniao.account.model.IVerificationModel;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.LoginThirdReq;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.impl.AboutMode;
import com.transsion.xuanniao.account.model.impl.ApplyKeyMode;
import com.transsion.xuanniao.account.model.impl.CloudConfigMode;
import com.transsion.xuanniao.account.model.impl.LoginMode;
import com.transsion.xuanniao.account.model.impl.VerificationModel;

import tech.palm.lib.athena.AthenaImpl;

public class LoginPresenter extends BasePresenter<ILoginView> {

    /**
     * Cached dialing code without a plus; filled lazily from CountryData by the getters when
     * empty, or set directly through setCountryCode.
     */
    private String countryCode;
    /**
     * Starts in verification-code mode; switchLoginMode and setLoginByCode change it, and login()
     * and acquireCaptcha read it to pick the flow and the captcha fields to update.
     */
    private boolean isLoginByCode = true;
    private IVerificationModel verificationModel;
    private ILoginMode loginMode;
    /**
     * Ticket of the most recent image captcha, replaced on each successful acquireCaptcha;
     * acquireCode fetches a captcha first while it is empty, and both code and password requests
     * send it.
     */
    private String imageTicket;
    /**
     * True when the last captcha fetched in code mode came back without a ready code, meaning the
     * user has to type it.
     */
    private boolean codeNeedCaptcha;
    /**
     * Set once a password login failure reports needCaptcha; isPwdNeedCaptcha combines it with the
     * cloud config.
     */
    private boolean pwdNeedCaptcha;
    /**
     * Captcha fetches triggered by acquireCode while no ticket exists; reset to zero whenever a
     * captcha arrives, and acquireCode stops fetching once it reaches four.
     */
    private int acquireCaptchaCount = 0;
    private CountHelper pwdCountHelper;
    private CountHelper captchaHelper;
    private ICloudConfigMode cloudConfigMode;
    private boolean isLoginTimeout;

    /**
     * Captcha code handed back by the server in code mode; acquireCode sends it when the image
     * captcha input is hidden.
     */
    private String codeCaptchaCode;
    private String pwdCaptchaCode;

    /**
     * smsCnt counts code requests of both kinds and emsCnt only the email ones, so smsCnt - emsCnt
     * gives phone requests for analytics; picCnt counts captcha fetches.
     */
    private int smsCnt = 0;
    private int picCnt = 0;
    private int emsCnt = 0;
    private int retryCnt = 0;
    /**
     * Set by the view through setLoginStart; each loginEnd event reports the time elapsed since
     * this value.
     */
    private long loginStart;

    /**
     * Action strings passed into NetCallBack and handed back to its callbacks; TAG_LOGIN makes a
     * successful key upload continue into login().
     */
    public final String TAG_USAGE = "usage";
    public final String TAG_POLICY = "Policy";
    public final String TAG_GET_CODE = "getCode";
    private final String TAG_LOGIN = "login";

    /**
     * Flag kept for the view through isFinish and setFinish; nothing in this presenter reads it.
     */
    private boolean isFinish;

    /**
     * The verification model is scoped to the login scene; the cloud config model is created
     * lazily in getCloudConfig instead.
     */
    public LoginPresenter() {
        verificationModel = new VerificationModel(GlobalConstant.SCENE_LOGIN);
        loginMode = new LoginMode();
    }

    /**
     * Fetches the remote client config only when the view is attached and the network is
     * connected; otherwise it returns silently.
     */
    public void getCloudConfig() {
        if (!isViewAttached()) return;
        if(!NetUtils.instance().isNetworkConnected(activity())) {
            return;
        }
        if (cloudConfigMode == null) cloudConfigMode = new CloudConfigMode();
        cloudConfigMode.getCloudConfig(activity(), new NetCallBack<CloudConfigRes>(activity(), CloudConfigRes.class) {
            @Override
            public void onRetry() {
            }

            @Override
            public void onSuccess(int flag, CloudConfigRes data, String action) {
                if (!isViewAttached()) return;
                if (data == null || data.cloudClientConfigs == null) return;
                // The config is stamped with the local time it was received.
                data.timeStamp = System.currentTimeMillis();
                // Server clock minus local clock; a difference within validPeriod counts as no
                // skew. With validPeriod 5000 and the server 3000 ms ahead, 0 is stored; with the
                // server 8000 ms ahead, 8000 is stored.
                long timeDiff = data.sysTime - System.currentTimeMillis();
                if (Math.abs(timeDiff) <= data.validPeriod) {
                    timeDiff = 0;
                }
                Gson gson = new Gson();
                ClientPrefs clientPrefs = ClientPrefs.get(activity());
                // The config is persisted as JSON together with the clock offset, and the stored
                // copy is then handed to the AthenaImpl remote config hook.
                clientPrefs.setCloudConfig(gson.toJson(data));
                clientPrefs.setTimeDiff(timeDiff);
                clientPrefs.save();
                AthenaImpl.getInstance(activity()).remoteConfigReceived(clientPrefs.getCloudConfig());
            }
        });
    }

    /**
     * Uploads this device's TEE signature public key and key id. The action is echoed back to
     * onSuccess, so an upload started by login() can resume it; onRetry is empty, so a retry
     * request does nothing here.
     */
    public void applyKey(String action) {
        if (!isViewAttached()) return;
        IApplyKeyMode applyKeyMode = new ApplyKeyMode();
        ApplyKeyReq req = new ApplyKeyReq();
        req.publicKey1061 = TeeManager.instance().exportSignatureKey(activity());
        req.keyId = TeeManager.instance().genKeyId(activity());
        applyKeyMode.applyKey(activity(), req, new NetCallBack<BaseData>(activity(), action, BaseData.class) {
            @Override
            public void onRetry() {
            }

            @Override
            public void onSuccess(int flag, BaseData data, String action) {
                if (!isViewAttached()) return;
                // Marks the key as uploaded through TeeManager, then resumes login() only when
                // this upload was started with TAG_LOGIN.
                Config config = new Config();
                config.isKeyUploaded = true;
                TeeManager.instance().saveConfig(config);
                if (TAG_LOGIN.equals(action)) login();
            }
        });
    }

    /**
     * 获取图形验证码
     */
    public void acquireCaptcha(String action) {
        // Fetches a new image captcha and bumps picCnt for analytics. onSuccess stores the ticket
        // without looking at the action, so a caller that needs a follow-up request has to start
        // it again itself.
        if (!isViewAttached()) return;
        picCnt++;
        verificationModel.acquireCaptcha(activity(), new NetCallBack<CaptchaRes>(activity(), action, CaptchaRes.class) {
            @Override
            public void onFailed(BaseData data, String action) {
                if (!isViewAttached()) return;
                activity().hideWaitDialog();
                // picCnt is cleared unless codeNeedCaptcha is set, so the count only carries over
                // while the code flow needs a typed captcha.
                if (!codeNeedCaptcha) picCnt = 0;
                // Too-frequent captcha requests persist the server's end time and start the
                // captcha countdown; other errors go to the default handling. In both cases the
                // view is told to show its reduced captcha state.
                if (data.code == NetworkConstants.CAPTCHA_FREQUENT) {
                    if (data.errorExtend != null) {
                        ClientPrefs clientPrefs = ClientPrefs.get(activity());
                        clientPrefs.setCaptchaLimit(data.errorExtend.getEndTime());
                        clientPrefs.save();
                        showCaptchaLimit(data.errorExtend.getEndTime());
                    }
                } else super.onFailed(data, action);
                getIView().showCaptchaReduction();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                acquireCaptcha(action);
            }

            @Override
            public void onSuccess(int code, CaptchaRes data, String action) {
                if (!isViewAttached()) return;
                activity().hideWaitDialog();
                // The ticket is always replaced, while codeCaptchaCode and codeNeedCaptcha change
                // only in code mode, where an empty returned code means the user must read and
                // type it.
                imageTicket = data.getCaptchaTicket();
                if (isLoginByCode) {
                    codeCaptchaCode = data.getCaptchaCode();
                    codeNeedCaptcha = TextUtils.isEmpty(codeCaptchaCode);
                }
                if (!codeNeedCaptcha) picCnt = 0;
                getIView().showCaptcha(data.getCaptchaCode(), BitmapUtils.base64ToBitmap(data.getCaptchaBase64()));
                // A captcha has arrived, so acquireCode's fetch budget starts over.
                acquireCaptchaCount = 0;
            }
        });
    }

    /**
     * 获取验证码
     */
    public void acquireCode() {
        // Requests an SMS or email verification code for the typed account. The steps run in
        // order: count and log the attempt, check the network, show the wait dialog, make sure a
        // captcha ticket exists, then build and send the request.
        if (!isViewAttached()) return;
        boolean phone = getIView().getType() == GlobalConstant.ACCOUNT_PHONE;
        smsCnt ++;
        AthenaImpl.getInstance(activity()).getSmsCl(phone ? "Phone" : "Mail", smsCnt);
        if (!NetUtils.instance().isNetworkConnected(activity())) {
            NetUtils.instance().showSetNet(activity());
            return;
        }
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        // Without a ticket, no code request is sent. A captcha is fetched instead, its callback
        // hides the dialog, and this call ends. After four fetches in a row with no captcha
        // arriving, only the dialog is hidden.
        if (TextUtils.isEmpty(imageTicket)) {
            if (acquireCaptchaCount <= 3) {
                acquireCaptchaCount += 1;
                acquireCaptcha(TAG_GET_CODE);
            } else activity().hideWaitDialog();
            return;
        }
        AcquireCodeReq req = new AcquireCodeReq();
        // A visible captcha input means the user typed the code; otherwise the code handed out
        // with the captcha is sent.
        if (getIView().isImageCaptchaVisible()) {
            req.setCaptchaCode(getIView().getImageCaptcha());
        } else req.setCaptchaCode(codeCaptchaCode);
        req.setCaptchaTicket(imageTicket);

        if (phone) {
            // A phone number is sent as code and number joined by a dash, e.g. country code 44 and
            // account 7000 give "44-7000"; emsCnt counts only email requests.
            req.setPhone(getCountryCode() + "-" + getIView().getAccount());
        } else {
            req.setEmail(getIView().getAccount());
            emsCnt ++;
        }
        verificationModel.acquireCode(activity(), req,
                new NetCallBack<AcquireCodeRes>(activity(), AcquireCodeRes.class) {
                    @Override
                    public void onFailed(BaseData data, String action) {
                        if (!isViewAttached()) return;
                        boolean phone = (getIView().getType() == GlobalConstant.ACCOUNT_PHONE);
                        AthenaImpl.getInstance(activity()).getSmsResult(0, String.valueOf(data.code),
                                phone ? "Phone" : "Mail", smsCnt);
                        activity().hideWaitDialog();
                        // Each failure fetches a fresh captcha before the code-specific handling,
                        // so the next attempt carries a new ticket.
                        acquireCaptcha(null);
                        // Day and month limits log an exceed event and show their own message, and
                        // a wrong captcha shows the code-mode captcha error; all other codes fall
                        // through to the default NetCallBack handling.
                        if (data.code == NetworkConstants.VERIFICATION_DAY_LIMIT) {
                            AthenaImpl.getInstance(activity()).smsExceedShow(phone ? "Phone" : "Mail");
                            getIView().showAcquireCodeDayLimit();
                        } else if (data.code == NetworkConstants.VERIFICATION_MONTH_LIMIT) {
                            AthenaImpl.getInstance(activity()).smsExceedShow(phone ? "Phone" : "Mail");
                            getIView().showAcquireCodeMonthLimit();
                        } else if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                            AthenaImpl.getInstance(activity()).picVerifyWrongShow();
                            getIView().byCodeShowCaptchaError();
                        } else super.onFailed(data, action);
                    }

                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) return;
                        // A retry repeats the whole of acquireCode, including its counters and
                        // analytics event.
                        acquireCode();
                    }

                    @Override
                    public void onSuccess(int code, AcquireCodeRes t, String action) {
                        if (!isViewAttached()) return;
                        activity().hideWaitDialog();
                        boolean phone = (getIView().getType() == GlobalConstant.ACCOUNT_PHONE);
                        AthenaImpl.getInstance(activity()).smsSentShow(phone ? "Phone" : "Mail");
                        AthenaImpl.getInstance(activity()).getSmsResult(1, "",
                                phone ? "Phone" : "Mail", smsCnt);
                        getIView().acquireCodeSuccess();
                    }
                });
    }

    /**
     * 密码错误次数超限，显示冻结倒计时
     */
    public void showFivePwdLimit(long time) {
        // Starts the password lockout countdown toward an absolute end time on the
        // System.currentTimeMillis scale. An end time 60000 ms ahead gives a 60000 ms countdown,
        // while a past or present end time shows nothing. clearCount stops both countdowns first,
        // so this also ends a running captcha countdown.
        long countTime = time - System.currentTimeMillis();
        if (countTime > 0) {
            clearCount();
            pwdCountHelper = new CountHelper(new CountHelper.CountListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isViewAttached()) return;
                    // Each tick passes the remaining milliseconds to the view, and the finish
                    // callback hides the error.
                    getIView().showFiveLimitError(true, millisUntilFinished);
                }

                @Override
                public void countFinish() {
                    if (!isViewAttached()) return;
                    getIView().showFiveLimitError(false, 0);
                }
            });
            pwdCountHelper.init(countTime);
            pwdCountHelper.startCount();
        }
    }

    /**
     * 图形验证码次数超限，显示限制倒计时
     */
    public void showCaptchaLimit(long time) {
        // Same scheme as showFivePwdLimit, but for the captcha request limit and driving
        // showCaptchaLimitError; it likewise stops a running password countdown.
        long countTime = time - System.currentTimeMillis();
        if (countTime > 0) {
            clearCount();
            captchaHelper = new CountHelper(new CountHelper.CountListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isViewAttached()) return;
                    getIView().showCaptchaLimitError(true, millisUntilFinished);
                }

                @Override
                public void countFinish() {
                    if (!isViewAttached()) return;
                    getIView().showCaptchaLimitError(false, 0);
                }
            });
            captchaHelper.init(countTime);
            captchaHelper.startCount();
        }
    }

    /**
     * Stops whichever countdowns exist. The helpers are not set to null, so the isShow checks keep
     * asking them afterwards.
     */
    public void clearCount() {
        if (pwdCountHelper != null) pwdCountHelper.clearCount();
        if (captchaHelper != null) captchaHelper.clearCount();
    }

    /**
     * Returns false until a password countdown has been created; after that it reports whether
     * that countdown is still running.
     */
    public boolean isShowPwdLimit() {
        if (pwdCountHelper != null) return pwdCountHelper.isCounting();
        return false;
    }

    public boolean isShowCaptchaLimit() {
        if (captchaHelper != null) return captchaHelper.isCounting();
        return false;
    }

    /**
     * When TEE is enabled, its key is not uploaded and the network is up, the key is uploaded
     * first with TAG_LOGIN, and the upload's success calls login() again. Otherwise login goes
     * straight to the mode chosen by isLoginByCode.
     */
    public void login() {
        if (!isViewAttached()) return;
        retryCnt ++;
        if (TeeManager.instance().isTeeEnable()
                && !TeeManager.instance().getIsKeyUploaded() && NetUtils.instance().isNetworkConnected(activity())) {
            applyKey(TAG_LOGIN);
        } else {
            if (isLoginByCode) loginByCode();
            else loginByPwdDistribute();
        }
    }

    /**
     * Analytics label for the current mode and account type, taken from AthenaUtils.
     */
    private String loginBy() {
        return AthenaUtils.loginBy(isLoginByCode,
                getIView().getType() == GlobalConstant.ACCOUNT_PHONE,
                getIView().getType() == GlobalConstant.ACCOUNT_EMAIL);
    }

    /**
     * Logs that the user finished filling in a code, together with the number of requests so far.
     */
    public void smsFillEnd() {
        boolean phone = getIView().getType() == GlobalConstant.ACCOUNT_PHONE;
        AthenaImpl.getInstance(activity()).smsFillEnd(phone ? "Phone" : "Mail", smsCnt);
    }

    /**
     * Verification code login. With no network it shows the network settings prompt and logs that
     * event, without sending anything.
     */
    private void loginByCode() {
        if (!isViewAttached()) return;
        if (!NetUtils.instance().isNetworkConnected(activity())) {
            NetUtils.instance().showSetNet(activity());
            AthenaImpl.getInstance(activity()).networkInvalidShow();
            return;
        }
        // The phone count is smsCnt - emsCnt: after three requests, one of them by email, this
        // logs 2 phone requests and 1 email request.
        AthenaImpl.getInstance(activity()).loginStart(loginBy(), picCnt, smsCnt - emsCnt, emsCnt);
        activity().showWaitDialog(activity().getString(R.string.xn_loading_verify_account));
        final LoginByCodeReq req = new LoginByCodeReq();
        req.setExtraInfo(1);
        if (getIView().getType() == GlobalConstant.ACCOUNT_PHONE) {
            req.setPhone(getCountryCode() + "-" + getIView().getAccount());
        } else {
            req.setEmail(getIView().getAccount());
        }
        req.setVerificationCode(getIView().getVerificationCode());
        try {
            loginMode.loginByVerificationCode(activity(), req, new NetCallBack<LoginRes>(activity(), LoginRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    loginByCode();
                }

                @Override
                public void onFailed(BaseData data, String action) {
                    if (!isViewAttached()) return;
                    // A failure logs the end event with the error code and elapsed time, then
                    // refreshes the captcha. A wrong captcha only marks the code as wrong, while
                    // too many verify attempts also show the help tips.
                    AthenaImpl.getInstance(activity()).loginEnd(loginBy(), 0, String.valueOf(data.code), System.currentTimeMillis()-loginStart);
                    activity().hideWaitDialog();
                    acquireCaptcha(null);
                    if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                        getIView().showCodeError();
                    } else if (data.code == NetworkConstants.VERIFICATION_VERIFY_OVER_TIMES) {
                        getIView().showCodeError();
                        getIView().showCodeHelpTips();
                    } else super.onFailed(data, action);
                }

                @Override
                public void onSuccess(int code, LoginRes data, String action) {
                    if (!isViewAttached()) return;
                    activity().hideWaitDialog();
                    AthenaImpl.getInstance(activity()).loginEnd(loginBy(), 1, "", System.currentTimeMillis()-loginStart);
                    // A reply without data or account is reported as a network failure. On success
                    // the tokens are stored before the view saves the account and receives the
                    // token's event type.
                    if (data != null && data.account != null) {
                        saveToken(data);
                        getIView().saveAccount(data.account);
                        getIView().loginSuccess(data.token.eventType, data);
                    } else activity().warning(activity().getString(R.string.xn_net_unavailable));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request only dismiss the dialog; unlike the
            // password and third-party paths, no warning is shown.
            e.printStackTrace();
            activity().hideWaitDialog();
        }
    }

    /**
     * Loads the policy text in the device language; the action goes back to getPolicySuccess along
     * with the result, and a retry reloads with the same action.
     */
    public void getPolicy(final String action) {
        if (!isViewAttached()) return;
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        IAboutMode aboutMode = new AboutMode();
        aboutMode.getPolicy(activity(), LanguageUtils.getLocalLanguage(activity()),
                new NetCallBack<PolicyRes>(activity(), action, PolicyRes.class) {
                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) return;
                        getPolicy(action);
                    }

                    @Override
                    public void onSuccess(int code, PolicyRes data, String action) {
                        if (!isViewAttached()) return;
                        activity().hideWaitDialog();
                        getIView().getPolicySuccess(data, action);
                    }
                });
    }

    /**
     * First half of password login: network check, start event and wait dialog. The request itself
     * is in loginByPwdWithCaptcha, whose retry resends only the request.
     */
    private void loginByPwdDistribute() {
        if (!isViewAttached()) return;
        if (!NetUtils.instance().isNetworkConnected(activity())) {
            NetUtils.instance().showSetNet(activity());
            return;
        }
        AthenaImpl.getInstance(activity()).loginStart(loginBy(), picCnt, smsCnt - emsCnt, emsCnt);
        activity().showWaitDialog(activity().getString(R.string.xn_loading_verify_account));
        loginByPwdWithCaptcha();
    }

    /**
     * Builds the password request from the typed captcha and the current ticket, sending the
     * account as phone, email or, for any other type, username. The password is RSA-encrypted with
     * the embedded public key before sending; any exception, including one from encryption, hides
     * the dialog and shows the network warning.
     */
    private void loginByPwdWithCaptcha() {
        try {
            LoginCaptchaReq req = new LoginCaptchaReq();
            req.captchaCode = getIView().getImageCaptcha();
            req.captchaTicket = imageTicket;
            req.extraInfo = 1;
            if (getIView().getType() == GlobalConstant.ACCOUNT_PHONE) {
                req.phone = getCountryCode() + "-" + getIView().getAccount();
            } else if (getIView().getType() == GlobalConstant.ACCOUNT_EMAIL) {
                req.email = getIView().getAccount();
            } else req.username = getIView().getAccount();
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB";
            req.password = RSAEncryptUtil.encrypt(getIView().getPwd(), publicKey);
            loginMode.loginByPwdWithCaptcha(activity(), req, new NetCallBack<LoginRes>(activity(), LoginRes.class) {
                @Override
                public void onFailed(BaseData data, String action) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(activity()).loginEnd(loginBy(), 0, String.valueOf(data.code), System.currentTimeMillis()-loginStart);
                    activity().hideWaitDialog();
                    // Whatever the error code, a needCaptcha flag in errorExtend switches password
                    // mode to captcha entry and fetches a new captcha.
                    if (data.errorExtend != null) {
                        if (data.errorExtend.needCaptcha) {
                            pwdNeedCaptcha = true;
                            getIView().displayCaptchaCodeInput();
                            acquireCaptcha(null);
                        }
                    }
                    // A wrong password and an unknown account show the same error. A timed login
                    // ban persists its end time and starts the password countdown, and a frozen
                    // account shows its end time; both of these need errorExtend and show nothing
                    // without it.
                    if (data.code == NetworkConstants.CAPTCHA_ERROR) {
                        getIView().byPwdShowCaptchaError();
                    } else if (data.code == NetworkConstants.ACCOUNT_PASSWORD_INVALID || data.code == NetworkConstants.ACCOUNT_NOT_EXIST) {
                        getIView().showPwdError();
                    } else if (data.code == NetworkConstants.PERIOD_DISABLE_LOGIN) {
                        if (data.errorExtend != null) {
                            ClientPrefs clientPrefs = ClientPrefs.get(activity());
                            clientPrefs.setPwdLimit(data.errorExtend.getEndTime());
                            clientPrefs.save();
                            showFivePwdLimit(data.errorExtend.getEndTime());
                        }
                    } else if (data.code == NetworkConstants.ACCOUNT_FROZEN) {
                        if (data.errorExtend != null) {
                            getIView().showFrozenError(data.errorExtend.getEndTime());
                        }
                    } else super.onFailed(data, action);
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    // Only the request is resent; the start event and wait dialog from
                    // loginByPwdDistribute are not repeated.
                    loginByPwdWithCaptcha();
                }

                @Override
                public void onSuccess(int code, LoginRes data, String action) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(activity()).loginEnd(loginBy(), 1, "", System.currentTimeMillis()-loginStart);
                    activity().hideWaitDialog();
                    if (data != null && data.account != null) {
                        saveToken(data);
                        getIView().saveAccount(data.account);
                        getIView().loginSuccess(data.token.eventType, data);
                    } else activity().warning(activity().getString(R.string.xn_net_unavailable));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (!isViewAttached()) return;
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Logs in with a third-party token, where type also selects the analytics label through
     * AthenaUtils. Unlike the other flows, it does not check the network first, and a failure is
     * handled by the default NetCallBack before the end event is logged.
     */
    public void loginByThird(final int type, String token) {
        if (!isViewAttached()) return;
        activity().showWaitDialog(activity().getString(R.string.xn_loading_verify_account));
        LoginThirdReq req = new LoginThirdReq();
        req.setThirdType(type);
        req.setExtraInfo(1);
        req.setThirdToken(token);
        String loginBy = AthenaUtils.loginBy(type);
        AthenaImpl.getInstance(activity()).loginStart(loginBy, picCnt, smsCnt - emsCnt, emsCnt);
        try {
            loginMode.loginByThird(activity(), req, new NetCallBack<LoginRes>(activity(), LoginRes.class) {
                @Override
                public void onFailed(BaseData data, String action) {
                    if (!isViewAttached()) return;
                    super.onFailed(data, action);
                    AthenaImpl.getInstance(activity()).loginEnd(loginBy, 0, String.valueOf(data.code), System.currentTimeMillis()-loginStart);
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    // A retry repeats the whole method, so the wait dialog and the start event
                    // happen again.
                    loginByThird(type, token);
                }

                @Override
                public void onSuccess(int code, LoginRes data, String action) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(activity()).loginEnd(loginBy, 1, "", System.currentTimeMillis()-loginStart);
                    activity().hideWaitDialog();
                    if (data != null && data.account != null) {
                        saveToken(data);
                        getIView().saveAccount(data.account);
                        getIView().loginSuccess(data.token.eventType, data);
                    } else activity().warning(activity().getString(R.string.xn_net_unavailable));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (!isViewAttached()) return;
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * Stores the access and refresh tokens from login.token through TeeManager, then marks the
     * client as logged in within the saved preferences.
     */
    private void saveToken(LoginRes login) {
        TeeManager.instance().saveToken(login.token.accessToken);
        TeeManager.instance().saveRefreshToken(login.token.refreshToken);
        ClientPrefs clientPrefs = ClientPrefs.get(activity());
        clientPrefs.setIsLoggedIn(true);
        clientPrefs.save();
    }

    /**
     * The view's context must be a LoginActivity, because every UI call in this presenter goes
     * through this cast.
     */
    private LoginActivity activity() {
        return (LoginActivity) getIView().getContext();
    }

    /**
     * Fills countryCode from CountryData whenever it is empty, then returns the cached value.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) countryCode = CountryData.getCountryCode(getIView().getContext());
        return countryCode;
    }

    /**
     * Adds a plus only when a code is known, e.g. "44" gives "+44"; an empty or null code is
     * returned unchanged.
     */
    public String getCountryCodeWithPlus() {
        if (TextUtils.isEmpty(countryCode)) countryCode = CountryData.getCountryCode(getIView().getContext());
        if (TextUtils.isEmpty(countryCode)) return countryCode;
        return "+" + countryCode;
    }

    /**
     * Only when running as the PalmId app with an app job present does it ask whether the
     * activity's intent comes from a setup wizard; every other case returns false.
     */
    public boolean isBootWizard() {
        if (!XNApiManager.instance().isPalmIdApp()) return false;
        IPalmIdAppJob appJob = XNApiManager.instance().getPalmIdAppJob();
        if (appJob != null) return appJob.isAnySetupWizard(activity().getIntent());
        return false;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isLoginByCode() {
        return isLoginByCode;
    }

    public void setLoginByCode(boolean loginByCode) {
        this.isLoginByCode = loginByCode;
    }

    /**
     * Flips between code and password mode; the captcha ticket and the need-captcha flags are kept
     * as they are.
     */
    public void switchLoginMode() {
        isLoginByCode = !isLoginByCode;
    }

    public String getImageTicket() {
        return imageTicket;
    }

    public String userName() {
        // Username of the account stored through TeeManager, or an empty string when there is
        // none.
        AccountRes account = TeeManager.instance().getAccountInfo(activity());
        if (account != null) return account.username;
        return "";
    }

    public String nickName() {
        AccountRes account = TeeManager.instance().getAccountInfo(activity());
        if (account != null) return account.nickname;
        return "";
    }

    public boolean isCodeNeedCaptcha() {
        return codeNeedCaptcha;
    }

    public void setCodeNeedCaptcha(boolean codeNeedCaptcha) {
        this.codeNeedCaptcha = codeNeedCaptcha;
    }

    /**
     * Password mode needs a captcha once the server has asked for one, or whenever the cloud
     * config turns captcha on.
     */
    public boolean isPwdNeedCaptcha() {
        return pwdNeedCaptcha || CloudConfigRes.captchaOpen(activity());
    }

    public String getAccountId() {
        // Same lookup as userName; the username serves as the account id.
        AccountRes account = TeeManager.instance().getAccountInfo(activity());
        if (account != null) return account.username;
        return "";
    }

    public boolean isLoginTimeout() {
        return isLoginTimeout;
    }

    /**
     * Flag kept for the view; this presenter never reads it.
     */
    public void setLoginTimeout(boolean loginTimeout) {
        isLoginTimeout = loginTimeout;
    }

    public void setLoginStart(long loginStart) {
        this.loginStart = loginStart;
    }
}
