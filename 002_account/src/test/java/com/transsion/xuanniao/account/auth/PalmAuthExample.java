package com.transsion.xuanniao.account.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.comm.widget.TextInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.AccountServer;

/**
 * Plays another app ("Notes", com.example.notes) that asks the account app to sign its user in:
 * it makes its request in the sign-in SDK's manager, starts PalmAuthActivity with the request's id
 * and prints the result it gets back. Signed out, the login screen comes first and the phone is
 * signed in by code (read from the stand-in server's outbox, standing in for the SMS). Run on demand:
 * mvn -B -q -pl 002_account -am test -Dtest=PalmAuthExample -Dsurefire.failIfNoSpecifiedTests=false
 * options: -DsignedIn=false (start signed out), -Dsso=true (a single-sign-on request), -Dreject=true.
 */
@RunWith(RobolectricTestRunner.class)
public class PalmAuthExample {
    static final String CALLER = "com.example.notes", PHONE = "2025550199";

    /** The other app, installed on the phone, makes its request in the SDK's manager. */
    static PalmAuthRequest request(boolean sso) {
        Context c = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = CALLER;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = CALLER;
        app.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(c.getPackageManager()).installPackage(app);
        PalmAuthRequest request = new PalmAuthRequest(new PalmAuthParam(CALLER, "notes-app", "notes-sign", "state-7"), sso);
        PalmAuthManager.getInstance(c).addAuthRequest(request);
        return request;
    }

    /** Starts the consent screen with the request's id and waits until it shows the scopes, opens a screen or closes. */
    static PalmAuthActivity start(PalmAuthRequest request) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PalmAuthActivity.class)
                .putExtra("auth_request", request.getAuthRequestId());
        return settle(Robolectric.buildActivity(PalmAuthActivity.class, intent).setup().get());
    }

    static PalmAuthActivity settle(PalmAuthActivity auth) throws InterruptedException {
        Wait.until(() -> auth.isFinishing() || shadowOf(auth).peekNextStartedActivityForResult() != null
                || auth.findViewById(R.id.container) != null && auth.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return auth;
    }

    /** Opens the screen that host started for a result, lets the user act on it, hands its result back. */
    static Activity follow(Activity host, Consumer user) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                .asSubclass(Activity.class), next.intent).setup().get();
        user.accept(screen);
        shadowOf(host).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    interface Consumer {
        void accept(Activity a) throws Exception;
    }

    /** On the login screen the consent screen opened (after the intro on a first visit): sign the phone in by code. */
    static void signIn(PalmAuthActivity auth, AccountServer server) throws Exception {
        follow(auth, login -> {
            if (shadowOf(login).peekNextStartedActivityForResult() != null) {
                follow(login, Activity::finish);
            }
            Wait.until(() -> server.lastCaptcha() != null && login.findViewById(R.id.captchaInput).getVisibility() == View.VISIBLE);
            ((TextInput) login.findViewById(R.id.accountInput)).setText(PHONE);
            ((TextInput) login.findViewById(R.id.captchaInput)).setText(server.lastCaptcha());
            SmsCodeInput code = login.findViewById(R.id.codeInput);
            firstButton(code).performClick();
            Wait.until(() -> server.lastCode("1-" + PHONE) != null);
            code.setText(server.lastCode("1-" + PHONE));
            ((CheckBox) login.findViewById(R.id.agreementCheck)).setChecked(true);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            login.findViewById(R.id.loginOrRegister).performClick();
            Wait.until(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivityForResult() != null);
            if (!login.isFinishing()) {
                follow(login, Activity::finish); // the notice of earlier sign-ins
            }
        });
        settle(auth);
    }

    static View firstButton(View v) {
        if (v instanceof android.widget.Button) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = firstButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Agree or Reject on the consent screen, then wait for it to close. */
    static void answer(PalmAuthActivity auth, boolean agree) throws InterruptedException {
        auth.findViewById(agree ? R.id.btn_agree : R.id.btn_reject).performClick();
        Wait.until(auth::isFinishing);
    }

    static String result(PalmAuthRequest request) {
        if (request.isCanceled()) {
            return "canceled";
        }
        Bundle b = request.getResult();
        if (b == null) {
            return "none";
        }
        StringBuilder s = new StringBuilder();
        for (String key : new java.util.TreeSet<>(b.keySet())) {
            s.append(key).append('=').append(b.get(key)).append('\n');
        }
        return s.toString().trim();
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof CheckBox) {
            System.out.println("  [" + (((CheckBox) v).isChecked() ? "x" : " ") + "]" + (v.isEnabled() ? "" : " (required)"));
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void run() throws Exception {
        AccountServer server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        try {
            if (!"false".equals(System.getProperty("signedIn"))) {
                Wait.signIn(RuntimeEnvironment.getApplication(), server, "1-" + PHONE);
            }
            PalmAuthRequest request = request(Boolean.getBoolean("sso"));
            System.out.println("Notes asks to sign in (request " + request.getAuthRequestId() + ", sso=" + request.isSSOSignIn() + ")");
            PalmAuthActivity auth = start(request);
            if (!auth.isFinishing() && shadowOf(auth).peekNextStartedActivityForResult() != null) {
                System.out.println("Signed out: the login screen opens; signing in " + PHONE + " by code");
                signIn(auth, server);
                System.out.println("After sign-in Notes has: " + result(request));
            }
            if (!auth.isFinishing()) {
                System.out.println("Screen: PalmAuthActivity");
                print(auth.getWindow().getDecorView());
                System.out.println(Boolean.getBoolean("reject") ? "Reject" : "Agree");
                answer(auth, !Boolean.getBoolean("reject"));
            }
            System.out.println("Notes gets back:\n" + result(request));
        } finally {
            server.stop();
        }
    }
}
