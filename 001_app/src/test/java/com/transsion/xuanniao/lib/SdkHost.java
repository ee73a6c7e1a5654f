package com.transsion.xuanniao.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import app.core.AppContext;
import app.login.callback.LoginCallback;
import app.net.HttpClient;
import app.store.PreferenceStore;
import app.util.AppUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * Plays the calling app for launcher and tests: its package signed as installed apps are, the SDK
 * initialised, the host setting pointed at a server and a LoginCallback handed in.
 */
public class SdkHost {

    public static Application start(String host, LoginCallback callback) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = SdkHost.class.getResourceAsStream("/signing-cert.der")) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature(in.readAllBytes())};
        }
        // Robolectric keeps statics between tests of a class; each test is a fresh app
        HttpClient.instance = null;
        PreferenceStore.instance = null;
        AppContext.InstanceHolder.instance = new AppContext();
        AppContext.getInstance().init(app);
        AppContext.getInstance().loginModule.callback = callback;
        System.setProperty(AppUtils.HOST_PROPERTY, host);
        return app;
    }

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
