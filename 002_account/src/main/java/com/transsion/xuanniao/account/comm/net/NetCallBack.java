/*
 * Turns OkHttp's raw Callback into typed success and failure callbacks that run on the main
 * thread, and recovers from a few server error cases before giving up. A 2xx body is decoded with
 * Gson into clazz. When TEE is enabled and the URL matches encryptFilter, the body is first
 * verified and decrypted through cipherHelper. A 400 with a signing-key error re-applies the key,
 * a 400 with a clock error stores the server time offset, and a 401 refreshes the tokens; each of
 * these ends in onRetry so the subclass can resend. Every delivery first passes canCallback. The
 * retry counters belong to the instance, so they count only retries that reuse this same callback.
 */
package com.transsion.xuanniao.account.comm.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.login.presenter.LoginManager;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.provider.SettingManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tech.palm.lib.account.XNManager;
import tech.palm.lib.utils.CloudUtils;

/**
 * Subclasses supply onSuccess and onRetry. onFailed has a default that shows the message on a
 * BaseActivity, and it may be overridden.
 */
public abstract class NetCallBack<T> implements Callback {

    /**
     * Passed back unchanged to onSuccess and onFailed. It stays null when the two-argument
     * constructor is used.
     */
    private String tag;
    /**
     * Target type for Gson when decoding a successful body.
     */
    private Class<T> clazz;
    /**
     * Used for strings, preferences and follow-up requests, and checked by canCallback. When it is
     * null, no callback is ever posted.
     */
    private Context context;
    /**
     * URL prefixes whose responses are signed and encrypted. The list is filled once in the static
     * block and matched with startsWith in isEncrypt.
     */
    public static ArrayList<String> encryptFilter = new ArrayList<>();
    /**
     * Decrypts and verifies encrypted responses. Its getVerifyId is called in onResponse, so a
     * missing helper ends in the catch-all failure path.
     */
    private CipherHelper cipherHelper;


    static {
        // Each entry is compared as a prefix of the full request URL, so a query string after the
        // path still matches.
        encryptFilter.add(UrlFactory.getUrl("/sdk/login/login-by-password-with-captcha"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/account/get-profile-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/account/update-profile-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/account/bind-phone-email-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/app/address/list-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/app/address/new-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/app/address/update-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/login/login-by-third-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/password/new-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/password/reset-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/password/change-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/password/verify-crypt"));
        encryptFilter.add(UrlFactory.getUrl("/sdk/verification/verify-code-crypt"));
    }

    /**
     * The tag lets one subclass tell several requests apart in its callbacks.
     */
    public NetCallBack(Context context, String tag, Class<T> clazz) {
        this.tag = tag;
        this.clazz = clazz;
        this.context = context;
    }

    public NetCallBack(Context context, Class<T> clazz) {
        this.clazz = clazz;
        this.context = context;
    }

    /**
     * OkHttp reports transport errors here, before any HTTP status exists. Both branches use code
     * 1 and differ only in the message.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.d(call.request().url() + "onFailure IOException response ----->" + e);
        e.printStackTrace();
        if (!canCallback()) {
            return;
        }
        BaseData baseData = new BaseData();

        // A SocketTimeoutException gets the timeout message; any other IOException is shown as the
        // network being unavailable.
        if (e instanceof SocketTimeoutException) { // 超时
            baseData.code = 1;
            baseData.message = getContext().getString(R.string.xn_request_timeout);
            postFailed(baseData);
        } else {
            baseData.code = 1;
            baseData.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(baseData);
        }
    }

    /**
     * Per-instance attempt counters. refreshToken and applyKey each stop after three calls, and
     * timeErrorCount turns a second clock error into a failure.
     */
    private int tokenCount = 0;
    private int keyCount = 0;
    private int timeErrorCount = 0;

    /**
     * Runs on OkHttp's callback thread. Results move to the main thread through the post methods,
     * except in the clock-error path, where onRetry is called directly on this thread.
     */
    @Override
    public void onResponse(Call call, final okhttp3.Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                // The body can be read only once, so it is kept in a local and reused for
                // decryption and decoding.
                String body = response.body().string();
                if (null != body && !"".equals(body)) {
                    LogUtils.d(call.request().url() + " response -----> success");

                    Gson gson = new Gson();
                    // Decryption applies only when TEE is enabled and the URL starts with an
                    // encryptFilter entry. Otherwise the body is decoded as plain JSON.
                    boolean isEncrypt = TeeManager.instance().isTeeEnable() && isEncrypt(call.request().url().toString());
                    if (isEncrypt) {
                        EncryptRes encryptRes = gson.fromJson(body, EncryptRes.class);
                        // A failed signature check is reported as a network error. The code and
                        // other fields come from the raw body.
                        boolean checkSuccess = encryptRes.checkSign();
                        if (!checkSuccess) {
                            BaseData baseData = gson.fromJson(body, BaseData.class);
                            baseData.message = getContext().getString(R.string.xn_net_unavailable);
                            postFailed(baseData);
                            return;
                        } else {
                            // The decrypted JSON replaces body, so the safety check and the final
                            // decode both see plaintext.
                            body = encryptRes.dataJson(cipherHelper);
                            LogUtils.d(" response -----> checkSign success");

                        }
                        // A second check on the decrypted payload against the helper's verify ID.
                        // A failure here is reported the same way as a bad signature.
                        if (!encryptRes.isSafe(body, cipherHelper.getVerifyId())) {
                            LogUtils.d(" response -----> not safe");
                            BaseData baseData = gson.fromJson(body, BaseData.class);
                            baseData.message = getContext().getString(R.string.xn_net_unavailable);
                            postFailed(baseData);
                            return;
                        }
                    }

                    // A Gson parse exception here falls through to the catch block below.
                    final T result = gson.fromJson(body, clazz);
                    postSuccess(result);
                } else {
                    // An empty or null body still counts as success with a null result, so
                    // onSuccess must accept null.
                    LogUtils.d(call.request().url() + " response -----> null");
                    postSuccess(null);
                }
            } else {
                // A 400 response carries an app error code in its body. That code selects key
                // re-application, clock correction or a plain failure.
                if (response.code() == NetworkConstants.ERROR_PARAM) { // 发生错误
                    String body = response.body().string();
                    LogUtils.d(call.request().url() + " response -----> error param" + response.code() + body);
                    Gson gson = new Gson();
                    BaseData baseData = gson.fromJson(body, BaseData.class);
                    if (baseData.code == NetworkConstants.SIGN_KEY_ERROR) {
                        // applyKey runs a synchronous request on this thread. If that request
                        // succeeds, onRetry is posted instead of a failure.
                        applyKey();
                        return;
                    } else if (baseData.code == NetworkConstants.SIGN_VERIFY_TIME_FAIL) {
                        // Without errorExtend the server time is unknown, so the error is passed
                        // on unchanged.
                        if (null != baseData.errorExtend) {
                            timeErrorCount++;
                            // The offset is server time minus local time. For example, a server
                            // time of 1,000,500 ms and a local time of 1,000,000 ms give 500.
                            long diff = baseData.errorExtend.currentTime - System.currentTimeMillis();
                            // An offset within the configured valid period is stored as 0. For
                            // example, 500 with a period of 1,000 becomes 0, so small drift is not
                            // corrected.
                            if (Math.abs(diff) <= CloudConfigRes.getValidPeriod(context)) {
                                diff = 0;
                            }
                            ClientPrefs clientPrefs = ClientPrefs.get(getContext());
                            clientPrefs.setTimeDiff(diff);
                            clientPrefs.save();

                            // onRetry runs on every clock error, including the second one, which
                            // also posts a failure right after.
                            onRetry();

                            // On the second clock error the failure is posted and the counter is
                            // reset to 0, so a later clock error starts a fresh cycle.
                            if (timeErrorCount > 1) {
                                baseData.message = getContext().getString(R.string.xn_net_unavailable);
                                postFailed(baseData);
                                timeErrorCount = 0;
                                return;
                            }
                        } else {
                            postFailed(baseData);
                        }
                    } else {
                        postFailed(baseData);
                    }
                } else if (response.code() == NetworkConstants.TOKEN_TIME_OUT) { // token过期，需要重新获取token
                    // The body is only logged; refreshToken decides between retry, re-login and
                    // failure.
                    String body = response.body().string();
                    LogUtils.d(call.request().url() + " response ----->" + response.code() + body);
                    refreshToken();
                } else {
                    // Any other status is reported with the generic network message, keeping the
                    // code parsed from the body.
                    String body = response.body().string();
                    Gson gson = new Gson();
                    BaseData baseData = gson.fromJson(body, BaseData.class);
                    baseData.message = getContext().getString(R.string.xn_net_unavailable);
                    LogUtils.d(call.request().url() + " response ----->" + body);
                    postFailed(baseData);
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above, including JSON errors, becomes a failure that
            // carries the HTTP status code.
            e.printStackTrace();
            LogUtils.d(call.request().url() + "Exception response ----->" + e.getMessage());
            if (!canCallback()) {
                return;
            }
            BaseData baseData = new BaseData();
            baseData.code = response.code();
            baseData.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(baseData);
        }
    }

    /**
     * canCallback is checked when posting, not when the Runnable later runs on the main thread.
     */
    private void postFailed(final BaseData baseData) {
        if (canCallback()) {
            GlobalHandler.getInstance().runInMain(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("postFailed");
                    onFailed(baseData, tag);
                }
            });
        }
    }

    /**
     * onSuccess always receives code 0. Because this method is public, subclasses can deliver a
     * result through it themselves.
     */
    public void postSuccess(final T t) {
        if (canCallback()) {
            GlobalHandler.getInstance().runInMain(new Runnable() {
                @Override
                public void run() {
                    onSuccess(0, t, tag);
                }
            });
        }
    }

    /**
     * Used after a successful token refresh or key application, so the subclass resends on the
     * main thread.
     */
    private void postRetry() {
        if (canCallback()) {
            GlobalHandler.getInstance().runInMain(new Runnable() {
                @Override
                public void run() {
                    onRetry();
                }
            });
        }
    }

    /**
     * Returns false for a null context or a finishing BaseActivity. Any other context, including
     * one that is not an activity, allows callbacks.
     */
    private boolean canCallback() {
        if (context == null) {
            return false;
        }

        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).isFinishing()) {
                return false;
            }
            return true;
        }

        return true;
    }

    /**
     * Called on the main thread with the decoded result, or with null for an empty body.
     */
    public abstract void onSuccess(int code, T t, String tag);

    /**
     * Called after recovery so the subclass can resend the request. Which thread it runs on
     * depends on the path that led here.
     */
    public abstract void onRetry();

    /**
     * On a BaseActivity, this hides the wait dialog and shows the message if it is not empty.
     * Other contexts get no visible feedback.
     */
    public void onFailed(BaseData baseData, String tag) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideWaitDialog();
            if (!TextUtils.isEmpty(baseData.message)) {
                ((BaseActivity) context).warning(baseData.message);
            }
        }
    }

    private Context getContext() {
        return context;
    }

    /**
     * Handles an ended session on the main thread. It records the timeout flag and time, clears
     * the login, then either opens the user center or logs out. Unlike the post methods, it does
     * not check canCallback.
     */
    private void postLogin() {
        GlobalHandler.getInstance().runInMain(new Runnable() {
            @Override
            public void run() {
                ClientPrefs clientPrefs = ClientPrefs.get(context);
                clientPrefs.setIsLoginTimeOut(true);
                clientPrefs.setLoginTimeOut(System.currentTimeMillis());
                clientPrefs.save();

                LoginManager.clearLogin(context);

                // When the CloudUtils foreground check passes, the user center is opened;
                // otherwise XNManager.logout is called.
                if (CloudUtils.isPalmIdForeground(context)) {
                    LogUtils.d(" postLogin ----->");
                    Intent intent = new Intent(context, UserCenterActivity.class);
                    // CLEAR_TOP returns to an existing UserCenterActivity in the task instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Android requires NEW_TASK when an activity is started from a context that is
                    // not an activity, such as the application context.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else {
                    XNManager.getInstance().logout(context);
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread with the stored refresh token. After three calls on
     * this instance, it returns without reporting anything.
     */
    private void refreshToken() {
        if (tokenCount >= 3) {
            return;
        }
        tokenCount++;
        LogUtils.d(" refreshToken");
        HashMap<String, Object> map = new HashMap<>();
        map.put("refreshToken", TeeManager.instance().getRefreshToken());
        NetWorkProxy netWorkProxy = new NetWorkProxy(context);
        Response response = netWorkProxy.requestSyncPost("/sdk/login/refresh-token", map);
        try {
            if (response.isSuccessful()) {
                String body = response.body().string();
                LogUtils.d(" refreshToken -----> isSuccessful");
                Gson gson = new Gson();
                LoginRes.SdkToken sdkToken = gson.fromJson(body, LoginRes.SdkToken.class);
                TeeManager.instance().saveToken(sdkToken.accessToken);
                TeeManager.instance().saveRefreshToken(sdkToken.refreshToken);
                // Both tokens are stored before the change notification and postRetry, so those
                // steps run only after the new values are in place.
                SettingManager.notifyChange(context, null);

                postRetry();
            } else {
                if (response.code() == NetworkConstants.ERROR_PARAM) {
                    String body = response.body().string();
                    LogUtils.d(" refreshToken -----> ERROR_PARAM" + body);
                    Gson gson = new Gson();
                    BaseData baseData = gson.fromJson(body, BaseData.class);
                    LogUtils.d(" refreshToken -----> data.code " + baseData.code);
                    // A NEED_TO_LOGIN code ends the session through postLogin. Any other 400 code
                    // is reported as a failure.
                    if (baseData.code == NetworkConstants.NEED_TO_LOGIN) {
                        postLogin();
                    } else {
                        postFailed(baseData);
                    }
                } else {
                    // The body is not read on this path, so the response is closed explicitly
                    // before its status code is reported.
                    response.close();
                    BaseData baseData = new BaseData();
                    baseData.code = response.code();
                    baseData.message = getContext().getString(R.string.xn_net_unavailable);
                    postFailed(baseData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData baseData = new BaseData();
            baseData.code = response.code();
            baseData.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(baseData);
            LogUtils.d(" refreshToken ----->" + e.getMessage());
        }
    }

    /**
     * Sends the exported signature key, a generated key ID and the device ID to apply-key
     * synchronously. Like refreshToken, it is capped at three calls per instance.
     */
    private void applyKey() {
        if (keyCount >= 3) {
            return;
        }
        keyCount++;
        ApplyKeyReq applyKeyReq = new ApplyKeyReq();
        applyKeyReq.publicKey1061 = TeeManager.instance().exportSignatureKey(context);
        applyKeyReq.keyId = TeeManager.instance().genKeyId(context);
        applyKeyReq.deviceId = Utils.getDeviceId(context);

        NetWorkProxy netWorkProxy = new NetWorkProxy(context);
        Response response = netWorkProxy.requestSyncPost("/sdk/config/apply-key", applyKeyReq);
        try {
            // Success only triggers a retry; the response body is not read.
            if (response.isSuccessful()) {
                LogUtils.d("applyKey -----> isSuccessful");
                postRetry();
            } else {
                if (response.code() == NetworkConstants.ERROR_PARAM) {
                    String body = response.body().string();
                    LogUtils.d(" applyKey -----> ERROR_PARAM" + body);
                    Gson gson = new Gson();
                    BaseData baseData = gson.fromJson(body, BaseData.class);
                    LogUtils.d(" applyKey -----> data.code " + baseData.code);
                    postFailed(baseData);
                } else {
                    response.close();
                    BaseData baseData = new BaseData();
                    baseData.code = response.code();
                    baseData.message = getContext().getString(R.string.xn_net_unavailable);
                    postFailed(baseData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData baseData = new BaseData();
            baseData.code = response.code();
            baseData.message = getContext().getString(R.string.xn_net_unavailable);
            postFailed(baseData);
            LogUtils.d(" applyKey ----->" + e.getMessage());
        }
    }

    /**
     * Returns null when the two-argument constructor was used.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Scans encryptFilter in order and returns true at the first entry the URL starts with.
     */
    private boolean isEncrypt(String url) {
        for (int i = 0; i < encryptFilter.size(); i++) {
            if (url.startsWith(encryptFilter.get(i))) {
                return true;
            }
        }
        return false;
    }

    public CipherHelper getCipherHelper() {
        return cipherHelper;
    }

    /**
     * Must be set before the response for an encrypted URL arrives, since onResponse uses the
     * helper for decryption and verification.
     */
    public void setCipherHelper(CipherHelper cipherHelper) {
        this.cipherHelper = cipherHelper;
    }
}
