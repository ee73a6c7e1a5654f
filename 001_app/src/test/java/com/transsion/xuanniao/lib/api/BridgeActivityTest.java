/*
 * Drives BridgeActivity the way a calling app does. Each test builds the bridge with an optional
 * "type" extra, reads the activity it started for result through its Robolectric shadow, feeds a
 * result back, and checks the lines the LoginCallback recorded in calls. start runs an
 * AccountServer and hands its base URL and the recording callback to SdkHost.start before any
 * bridge is built, so every bridge in a test reaches that server and reports to that list. stop
 * shuts the server down after each test.
 */
package com.transsion.xuanniao.lib.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.login.callback.LoginCallback;
import app.store.PreferenceStore;

import com.transsion.xuanniao.lib.SdkHost;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.user.center.view.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountServer;

/**
 * The SDK's entry as a calling app uses it: BridgeActivity with a "type", results to the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {
    AccountServer server;
    /**
     * Each callback appends one line, either "success <info>" or "error <code> <msg>". Tests
     * compare the whole list, so a duplicate or missing report fails as surely as a wrong one.
     */
    List<String> calls = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port; baseUrl then carries the port it got.
        server = new AccountServer().start(0);
        SdkHost.start(server.baseUrl(), new LoginCallback() {
            @Override
            public void onSuccess(String info) {
                calls.add("success " + info);
            }

            @Override
            public void onError(int code, String msg) {
                calls.add("error " + code + " " + msg);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Without a type, the extra is left out entirely rather than set to null, which gives the
     * no-extras case. setup() runs create, start and resume, so whatever the bridge launches in
     * onCreate is already queued on its shadow when this returns.
     */
    private BridgeActivity bridge(String type) {
        Intent intent = new Intent();
        if (type != null) {
            intent.putExtra("type", type);
        }
        return Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
    }

    @Test
    public void noExtrasOrUnknownTypeFinishAtOnce() {
        // isFinishing is read straight after setup, so for these inputs the bridge must call
        // finish within its own startup.
        assertTrue(bridge(null).isFinishing());
        assertTrue(bridge("sdkSomethingElse").isFinishing());
    }

    @Test
    public void sdkLoginOpensLoginAndReportsTheResultOnce() {
        BridgeActivity bridge = bridge("sdkLogin");
        ShadowActivity.IntentForResult login = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login intent is built into a real LoginActivity only to confirm that sdkLogin opens
        // the phone and SMS-code form, with both inputs visible.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        assertEquals(View.VISIBLE, screen.phoneInput.getVisibility());
        assertEquals(View.VISIBLE, screen.smsCodeInput.getVisibility());
        // Two results arrive for the same request. Only the first, c-7, may reach the callback, so
        // the list must hold a single entry even though c-8 followed.
        shadowOf(bridge).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("internalCode", "c-7"));
        shadowOf(bridge).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("internalCode", "c-8"));
        assertEquals(List.of("success c-7"), calls);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void appLoginAsksThePassportAppAndReportsItsAnswer() {
        BridgeActivity bridge = bridge("appLogin");
        ShadowActivity.IntentForResult ask = shadowOf(bridge).getNextStartedActivityForResult();
        // The appLogin request targets a fixed component in another package and forwards the type
        // unchanged. 1001 is the request code the bridge is expected to use, and the answer is
        // routed back under it.
        assertEquals("com.transsion.passport", ask.intent.getComponent().getPackageName());
        assertEquals("com.transsion.generalledger.view.DispatchActivity", ask.intent.getComponent().getClassName());
        assertEquals("appLogin", ask.intent.getStringExtra("type"));
        assertEquals(1001, ask.requestCode);
        shadowOf(bridge).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("internalCode", "c-9"));
        assertEquals(List.of("success c-9"), calls);

    }

    @Test
    public void appLoginCancelIsReportedAsAnError() {
        BridgeActivity bridge = bridge("appLogin");
        ShadowActivity.IntentForResult ask = shadowOf(bridge).getNextStartedActivityForResult();
        shadowOf(bridge).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        // A cancel with no data is still reported once, through onError with code 0 and this
        // message, and the bridge then closes.
        assertEquals(List.of("error 0 Sign-in cancelled"), calls);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void sdkUserCenterOpensTheUserCentreWhenSignedIn() {
        // A throwaway bridge only supplies a Context for PreferenceStore. Writing loggedInKey
        // through the store's own editor and apply marks the user signed in before the real
        // sdkUserCenter bridge is built, which matters because that bridge decides at startup.
        PreferenceStore store = PreferenceStore.getInstance(bridge(null));
        store.editor = store.preferences.edit();
        store.editor.putBoolean(store.loggedInKey, true);
        store.apply();
        BridgeActivity bridge = bridge("sdkUserCenter");
        ShadowActivity.IntentForResult next = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(UserCenterActivity.class.getName(), next.intent.getComponent().getClassName());
        // The user centre must be started under request code 1004, and an OK result with no data
        // is enough to close the bridge.
        assertEquals(1004, next.requestCode);
        shadowOf(bridge).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void sdkUserCenterSignsInFirstWhenSignedOut() {
        BridgeActivity bridge = bridge("sdkUserCenter");
        ShadowActivity.IntentForResult login = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(bridge).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // After the login returns OK, the bridge must stay open and go on to the user centre,
        // which is the next activity it starts for result.
        assertFalse(bridge.isFinishing());
        ShadowActivity.IntentForResult center = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(UserCenterActivity.class.getName(), center.intent.getComponent().getClassName());

        // A fresh bridge repeats the flow but cancels the login. It must close and never launch
        // the user centre, so nothing further is queued.
        BridgeActivity cancelled = bridge("sdkUserCenter");
        login = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivityForResult());
    }
}
