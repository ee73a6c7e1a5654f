package com.transsion.xuanniao.lib;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import app.core.AppContext;
import app.login.callback.LoginCallback;
import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.api.impl.RegistrationApiImpl;
import app.net.api.impl.VerificationApi;
import app.store.PreferenceStore;
import app.util.AppUtils;

import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

/**
 * Plays the calling app for launcher and tests: its package signed as installed apps are, the host
 * setting pointed at a server and a LoginCallback handed in.
 */
public class SdkHost {

    public static Application start(String host, LoginCallback callback) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = SdkHost.class.getResourceAsStream("/signing-cert.der")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(in.readAllBytes())};
        }
        // Robolectric keeps statics between tests of a class; each test is a fresh app
        opened.clear();
        HttpClient.instance = null;
        PreferenceStore.instance = null;
        AppContext.InstanceHolder.instance = new AppContext();
        AppContext.getInstance().loginModule.callback = callback;
        System.setProperty(AppUtils.HOST_PROPERTY, host);
        return app;
    }

    private static final Map<Activity, Intent> opened = new HashMap<>();

    /** Builds the screen that the parent started for a result, as Android would. */
    public static <T extends Activity> T open(Activity parent, Class<T> screen) {
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(screen, next.intent).setup().get();
        opened.put(child, next.intent);
        return child;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    public static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(opened.remove(child), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** A tap a second after the last one, so the double-tap guard lets it through. */
    public static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(v.performClick());
    }

    /**
     * Signs an account up on the server through the SDK's own code and registration calls: REGISTER
     * code, then register with a password. type 3 = phone ("cc-number"), 2 = e-mail.
     */
    public static void register(AccountServer server, String account, int type) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<VerificationCode> sent = new AtomicReference<>();
        new VerificationApi("REGISTER").acquireCode(app, account, type, "SMS",
                new JsonCallback<VerificationCode>(app, VerificationCode.class) {
                    @Override
                    public void onResult(int status, VerificationCode data, String tag) {
                        sent.set(data);
                    }
                });
        assertTrue(await(() -> sent.get() != null));
        VerificationCode.Data code = sent.get().data;
        code.code = server.lastCode(account);
        AtomicReference<Register> done = new AtomicReference<>();
        new RegistrationApiImpl().register(app, account, type, code, AppUtils.rsaEncrypt("abc12345", PUBLIC_KEY),
                new JsonCallback<Register>(app, Register.class) {
                    @Override
                    public void onResult(int status, Register data, String tag) {
                        done.set(data);
                    }
                });
        assertTrue(await(() -> done.get() != null));
        assertEquals(200, done.get().code);
    }

    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB";

    /** Runs the main looper until the condition holds or 5 s pass; OkHttp answers on its own threads. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
