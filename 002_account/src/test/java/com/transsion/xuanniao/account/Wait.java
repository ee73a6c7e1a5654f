/*
 * Helpers for Robolectric tests that let network callbacks land on the main looper and that sign a
 * phone in through the app's own models. until polls a condition while idling the main looper and
 * gives up after about five seconds without failing, so callers must assert the outcome
 * themselves. call hands a NetCallBack to a model request and blocks through until, keeping
 * success or failure in one AtomicReference. signIn chains three calls (captcha, SMS code, code
 * login), reading the captcha and code from AccountServer, then stores tokens and account in
 * TeeManager and marks ClientPrefs logged in. setPassword reads that stored account, so signIn
 * must come first.
 */
package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.impl.LoginMode;
import com.transsion.xuanniao.account.model.impl.PwdModel;
import com.transsion.xuanniao.account.model.impl.VerificationModel;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

import stubserver.AccountServer;

/** Test helpers: idle the main looper while requests run; sign in by code as the login screen does. */
public class Wait {
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, so a condition that never turns true costs five seconds
        // and then simply returns.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Idling runs callbacks already posted to the main looper, where NetCallBack answers
            // arrive; the short sleep gives background request threads time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs work posted just as the condition turned true or the deadline passed,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the screen (it is made anew, as on rotation) once an answer waits on the main looper, before that answer runs. */
    public static void turnWhenAnswered(ActivityController<?> screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // isIdle stays true while nothing is queued, so this waits for the answer to be posted but
        // does not run it; the recreate below happens before that answer is delivered, even if
        // five seconds pass with nothing queued.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        screen.recreate();
        // Runs the looper for about 400 ms after recreation, for example about forty rounds of a
        // 10 ms sleep, so the queued answer and anything it posts reach the new activity instance.
        long end = System.currentTimeMillis() + 400;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * The AtomicReference holds Object because it takes either the typed result or an exception
     * describing a failure.
     */
    private static <T> T call(Context c, Class<T> type, java.util.function.Consumer<NetCallBack<T>> send) throws InterruptedException {
        AtomicReference<Object> out = new AtomicReference<>();
        send.accept(new NetCallBack<T>(c, type) {
            @Override
            public void onSuccess(int code, T t, String tag) {
                // A null body becomes a plain Object so the wait still ends.
                out.set(t == null ? new Object() : t);
            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                // The failure is kept as an exception whose text is the server's code and message;
                // for a concrete type such as CaptchaRes it fails the instance check below and is
                // thrown.
                out.set(new IllegalStateException(data.code + " " + data.message));
            }
        });
        // If neither callback fires within five seconds, out stays null, isInstance(null) is false
        // and the throw reports "null".
        until(() -> out.get() != null);
        if (!type.isInstance(out.get())) {
            throw new IllegalStateException(String.valueOf(out.get()));
        }
        return type.cast(out.get());
    }

    /** Signs the phone ("cc-number") in by code through the app's models, then stores it as LoginPresenter does. */
    public static LoginRes signIn(Context c, AccountServer server, String phone) throws Exception {
        VerificationModel verification = new VerificationModel("LOGIN");
        CaptchaRes captcha = call(c, CaptchaRes.class, cb -> verification.acquireCaptcha(c, cb));
        AcquireCodeReq codeReq = new AcquireCodeReq();
        codeReq.setPhone(phone);
        codeReq.setCaptchaTicket(captcha.getCaptchaTicket());
        // The captcha answer comes from the server's record of the last captcha it issued, where a
        // user would type what they read.
        codeReq.setCaptchaCode(server.lastCaptcha());
        // Only completion matters here; the server then holds a code for this phone, read back
        // under the same phone string.
        call(c, Object.class, cb -> verification.acquireCode(c, codeReq, cb));
        LoginByCodeReq login = new LoginByCodeReq();
        login.setPhone(phone);
        login.setVerificationCode(server.lastCode(phone));
        login.setExtraInfo(1);
        LoginRes res = call(c, LoginRes.class, cb -> new LoginMode().loginByVerificationCode(c, login, cb));
        // Storing both tokens and the account is what later authenticated requests and screens
        // read, so tests built on signIn see a signed-in user.
        TeeManager.instance().saveToken(res.token.accessToken);
        TeeManager.instance().saveRefreshToken(res.token.refreshToken);
        TeeManager.instance().saveAccountInfo(c, res.account);
        ClientPrefs prefs = ClientPrefs.get(c);
        prefs.setIsLoggedIn(true);
        // The logged-in flag only persists once save runs.
        prefs.save();
        return res;
    }

    /** Gives the signed-in account a password, as the set-password screen does, and keeps that in the stored account. */
    public static void setPassword(Context c, String password) throws Exception {
        PwdModel pwd = new PwdModel();
        call(c, Object.class, cb -> {
            try {
                // setPwd throws a checked exception, which a Consumer lambda cannot throw, so it
                // is rethrown unchecked and escapes call before any waiting.
                pwd.setPwd(c, password, cb);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The account comes from TeeManager, so this fails without an earlier signIn;
        // existPassword is set on the stored copy because the server's reply is not used.
        com.transsion.xuanniao.account.model.data.AccountRes a = TeeManager.instance().getAccountInfo(c);
        a.existPassword = true;
        TeeManager.instance().saveAccountInfo(c, a);
    }
}
