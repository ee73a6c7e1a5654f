package com.transsion.xuanniao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.TextInput;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.AccountServer;

/** Screen tests on the stand-in server: start screens, follow them, type and tap as a user would. */
public abstract class ScreenTest {
    protected AccountServer server;
    protected Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.setReadQuick(true);
        prefs.setCountryCode("86");
        prefs.save();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        long end = System.currentTimeMillis() + 400;
        Wait.until(() -> System.currentTimeMillis() > end);
        return a;
    }

    /** Starts the screen that another one started for a result. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(ShadowActivity.IntentForResult next) throws Exception {
        return start((Class<T>) Class.forName(next.intent.getComponent().getClassName()), next.intent);
    }

    /** Hands the result of "from" back to "to", as the system does when "from" finishes. */
    public static void back(Activity to, ShadowActivity.IntentForResult next, Activity from) {
        shadowOf(to).receiveResult(next.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Presses a button of the newest dialog. */
    public static void press(int which) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Wait.until(() -> true);
    }

    /** Taps an enabled view as a user would: not within the double-tap guard of the last tap. */
    public static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        if (v.isEnabled()) {
            v.performClick();
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void setText(Activity a, int id, String text) {
        View v = a.findViewById(id);
        if (v instanceof TextInput) {
            ((TextInput) v).setText(text);
        } else if (v instanceof EmailInput) {
            ((EmailInput) v).setText(text);
        } else if (v instanceof ContactInput) {
            ((ContactInput) v).setText(text);
        } else {
            ((PasswordInput) v).setText(text);
        }
    }

    public static void setPwd(Activity a, String pwd, String confirm) {
        setText(a, R.id.newPwdInput, pwd);
        setText(a, R.id.confirmPwdInput, confirm);
        click(a.findViewById(R.id.savePwdBtn));
    }

    /** Types the account, gets a code sent to "to" (captcha from the server) and types it. */
    protected void code(Activity a, int inputId, String account, String to) throws InterruptedException {
        setText(a, inputId, account);
        int sent = server.outbox().size();
        sendCode(a);
        Wait.until(() -> server.outbox().size() > sent);
        setText(a, R.id.smsCodeInput, server.lastCode(to));
    }

    /** Waits for a fresh captcha, types its answer and taps "get code" (the image is cleared, so the next call waits anew). */
    protected void sendCode(Activity a) throws InterruptedException {
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.captchaCodeInput)).getChildAt(0)).getChildAt(1);
        Wait.until(() -> image.getDrawable() != null);
        setText(a, R.id.captchaCodeInput, server.lastCaptcha());
        image.setImageDrawable(null);
        View getCode = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.smsCodeInput)).getChildAt(0)).getChildAt(1);
        assertTrue(getCode.isEnabled());
        click(getCode);
    }

    protected void signOut() {
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.setIsLoggedIn(false);
        prefs.save();
    }

    /** Signs in by code, then sets the password "abc12345" on the set-password screen. */
    protected void signInWithPassword(String phone) throws Exception {
        Wait.signIn(context, server, phone);
        Activity set = start(SetPwdActivity.class, new Intent(context, SetPwdActivity.class));
        setPwd(set, "abc12345", "abc12345");
        Wait.until(set::isFinishing);
    }

    protected SafeCenterActivity safeCentre() throws InterruptedException {
        return start(SafeCenterActivity.class, new Intent(context, SafeCenterActivity.class)
                .putExtra("account", TeeManager.instance().getAccountInfo(context)));
    }

    /** Taps a row of the security centre, passes the password check, and returns what the centre opens then. */
    public static ShadowActivity.IntentForResult verified(Activity safe, int row) throws Exception {
        click(safe.findViewById(row));
        ShadowActivity.IntentForResult toVerify = shadowOf(safe).getNextStartedActivityForResult();
        assertEquals(VerifyPwdActivity.class.getName(), toVerify.intent.getComponent().getClassName());
        Activity verify = open(toVerify);
        setText(verify, R.id.passwordInput, "abc12345");
        click(verify.findViewById(R.id.next));
        Wait.until(verify::isFinishing);
        back(safe, toVerify, verify);
        return shadowOf(safe).getNextStartedActivityForResult();
    }
}
