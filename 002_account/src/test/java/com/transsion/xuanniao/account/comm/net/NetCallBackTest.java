/*
 * Tests how NetCallBack reacts to error replies, using a MockWebServer that serves queued
 * responses in the order the requests arrive. setUp points the app's account.host at that server,
 * stores an access token and a refresh token, and marks the user as signed in. Profile sends the
 * profile request through AccountMode, records the success, the failure and the number of retries,
 * and sends again from onRetry. Each test queues a script of replies, sends once, polls with
 * await, and then reads the recorded requests in order with takeRequest to check headers, paths
 * and bodies.
 */
package com.transsion.xuanniao.account.comm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** NetCallBack's answers to the server's error replies, on a scripted server. */
@RunWith(RobolectricTestRunner.class)
public class NetCallBackTest {
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Listens on loopback at a free port chosen by the system.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("account.host", server.url("/").toString().replaceAll("/$", ""));
        context = RuntimeEnvironment.getApplication();
        // These values come back in the checks: old-access in the first Authorization header and
        // refresh-1 in the refresh body.
        TeeManager.instance().saveToken("old-access");
        TeeManager.instance().saveRefreshToken("refresh-1");
        ClientPrefs prefs = ClientPrefs.get(context);
        // Starts signed in, so the tests can check that a need-to-login answer turns the flag off.
        prefs.setIsLoggedIn(true);
        prefs.save();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Profile request whose onRetry repeats it, as the presenters do. */
    private static class Profile extends NetCallBack<AccountRes> {
        /**
         * Atomic holders make values written by the callbacks visible to the test thread that
         * polls done().
         */
        final AtomicReference<AccountRes> result = new AtomicReference<>();
        final AtomicReference<BaseData> failure = new AtomicReference<>();
        final AtomicInteger retries = new AtomicInteger();
        final Context context;

        Profile(Context context) {
            // AccountRes.class is the type the successful reply body is parsed into.
            super(context, AccountRes.class);
            this.context = context;
        }

        void send() throws Exception {
            new AccountMode().getAccount(context, this);
        }

        @Override
        public void onSuccess(int code, AccountRes res, String tag) {
            result.set(res);
        }

        @Override
        public void onRetry() {
            // The count goes up before the request is resent, so it equals the number of repeats.
            retries.incrementAndGet();
            try {
                send();
            } catch (Exception e) {
                // onRetry cannot throw checked exceptions, so any failure from send is wrapped.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onFailed(BaseData data, String tag) {
            failure.set(data);
            // Calls the base class, so its handling still runs; the last test checks the toast it
            // shows.
            super.onFailed(data, tag);
        }

        boolean done() {
            return result.get() != null || failure.get() != null;
        }
    }

    /**
     * Polls for up to 5 seconds, running main-looper tasks every 10 ms. A timeout does not fail
     * the test by itself; the assertions that follow do.
     */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs anything posted just before the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRepeated() throws Exception {
        // Queued in the order they are used: the profile call gets 401, the refresh gets new
        // tokens, and the repeated profile call succeeds.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{}"));
        server.enqueue(new MockResponse().setBody("{\"accessToken\":\"new-access\",\"refreshToken\":\"refresh-2\"}"));
        server.enqueue(new MockResponse().setBody("{\"nickname\":\"Amy\"}"));
        Profile cb = new Profile(context);
        cb.send();
        await(cb::done);

        assertEquals("Amy", cb.result.get().nickname);
        assertEquals(1, cb.retries.get());
        // The requests come back in arrival order; the first one still carried the old token.
        assertEquals("Bearer old-access", server.takeRequest().getHeader("Authorization"));
        RecordedRequest refresh = server.takeRequest();
        assertEquals("/sdk/login/refresh-token", refresh.getPath());
        assertEquals("{\"refreshToken\":\"refresh-1\"}", refresh.getBody().readUtf8());
        assertEquals("Bearer new-access", server.takeRequest().getHeader("Authorization"));
        // The refresh token from the refresh reply replaces the stored one.
        assertEquals("refresh-2", TeeManager.instance().getRefreshToken());
    }

    @Test
    public void refreshAnsweringNeedToLoginSignsOut() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{}"));
        // The refresh answers with code 400006, the need-to-login case this test is named after.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400006,\"message\":\"sign in\"}"));
        Profile cb = new Profile(context);
        cb.send();
        // Waits on the signed-in flag rather than on done(); the test then checks that no retry
        // happened.
        await(() -> !ClientPrefs.get(context).getIsLoggedIn());

        ClientPrefs prefs = ClientPrefs.get(context);
        assertFalse(prefs.getIsLoggedIn());
        assertTrue(prefs.getIsLoginTimeOut());
        // Both the access token and the refresh token end up as empty strings.
        assertEquals("", TeeManager.instance().getToken(context));
        assertEquals("", TeeManager.instance().getRefreshToken());
        assertEquals(0, cb.retries.get());
    }

    @Test
    public void refreshAnsweringNeedToLoginInTheForegroundOpensTheUserCentre() throws Exception {
        // A running task whose top activity is UserCenterActivity makes the app look like it is in
        // the foreground.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(context, UserCenterActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400006,\"message\":\"sign in\"}"));
        new Profile(context).send();
        await(() -> !ClientPrefs.get(context).getIsLoggedIn());
        // The activity is started from the application context, so it is read from the
        // application's shadow.
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshThatFailsIsReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{}"));
        // A 500 reply to the refresh ends in onFailed with code 500 instead of a retry.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        Profile cb = new Profile(context);
        cb.send();
        await(cb::done);
        assertEquals(500, cb.failure.get().code);
    }

    @Test
    public void keyErrorAppliesForAKeyThenRetries() throws Exception {
        // Code 400301 makes the callback apply for a key, which uses the empty reply queued
        // second, before the profile call is repeated.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400301,\"message\":\"key\"}"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{\"nickname\":\"Amy\"}"));
        Profile cb = new Profile(context);
        cb.send();
        await(cb::done);

        assertEquals("Amy", cb.result.get().nickname);
        // Discards the first profile request so the next one read is the key application.
        server.takeRequest();
        RecordedRequest apply = server.takeRequest();
        assertEquals("/sdk/config/apply-key", apply.getPath());
        assertTrue(apply.getBody().readUtf8().contains("\"deviceId\""));
    }

    @Test
    public void clockSkewStoresTheDifferenceThenRetries() throws Exception {
        // The server clock is 3,600,000 ms (one hour) ahead of the device.
        long serverTime = System.currentTimeMillis() + 3_600_000L;
        server.enqueue(new MockResponse().setResponseCode(400)
                .setBody("{\"code\":400302,\"errorExtend\":{\"currentTime\":" + serverTime + "}}"));
        server.enqueue(new MockResponse().setBody("{\"nickname\":\"Amy\"}"));
        Profile cb = new Profile(context);
        cb.send();
        await(cb::done);

        assertEquals("Amy", cb.result.get().nickname);
        long diff = ClientPrefs.get(context).getTimeDiff();
        // The stored difference must be within 60,000 ms of one hour, which allows for time
        // passing during the test.
        assertTrue("diff " + diff, Math.abs(diff - 3_600_000L) < 60_000L);
        server.takeRequest();
        // The repeated request's Timestamp header is the device time plus the stored difference,
        // so it lands near the server's time.
        long sent = Long.parseLong(server.takeRequest().getHeader("Timestamp"));
        assertTrue(Math.abs(sent - serverTime) < 60_000L);

        // without the server's time there is nothing to correct: the request fails instead of ending silently
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400302}"));
        Profile noTime = new Profile(context);
        noTime.send();
        await(noTime::done);
        // Without currentTime, code 400302 reaches onFailed unchanged.
        assertEquals(400302, noTime.failure.get().code);
    }

    @Test
    public void failuresShowTheServerMessageOrAGenericOne() throws Exception {
        // An activity is used as the context so that failures show a toast.
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"code\":400000,\"message\":\"No such account\"}"));
        Profile cb = new Profile(activity);
        cb.send();
        await(cb::done);
        assertEquals(400000, cb.failure.get().code);
        // For the 400 reply, the server's own message is shown.
        assertEquals("No such account", ShadowToast.getTextOfLatestToast());

        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":9,\"message\":\"boom\"}"));
        Profile other = new Profile(activity);
        other.send();
        await(other::done);
        assertEquals(9, other.failure.get().code);
        // For the 500 reply, the generic network message is shown instead of "boom", while code 9
        // is still passed to onFailed.
        assertEquals(activity.getString(R.string.xn_net_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
