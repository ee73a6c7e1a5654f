/*
 * Robolectric tests that send AccountApiImpl calls through the shared HTTP client to an OkHttp
 * MockWebServer on a local port, checking the host setting, the headers each request carries and
 * the toast shown for failed replies. Each test resets SDK state through SdkHost.start with the
 * mock server's URL; replies arrive on OkHttp threads, so results are awaited by pumping the main
 * looper.
 */
package app.net;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;

import app.data.ApiResponse;
import app.net.api.impl.AccountApiImpl;
import app.store.PreferenceStore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.xuanniao.lib.SdkHost;
import com.transsion.xuanniao.lib.login.view.LoginActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AccountServer;

/**
 * The HTTP layer every call goes through: host setting, interceptor headers, reply handling.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    MockWebServer server = new MockWebServer();
    Context app;

    @Before
    public void start() throws Exception {
        // Port 0 asks the system for any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The server URL ends in a slash, which is removed before it becomes the host setting.
        app = SdkHost.start(server.url("").toString().replaceAll("/$", ""), null);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void requestReachesStandInServerAtConfiguredHost() throws Exception {
        // A second server is started and SdkHost.start repoints the host at it, so the reply must
        // come from it rather than from the mock server, which has no reply queued.
        AccountServer accounts = new AccountServer().start(0);
        try {
            SdkHost.start(accounts.baseUrl(), null);
            AtomicReference<ApiResponse> got = new AtomicReference<>();
            // Type 3 with a "cc-number" account, the phone form SdkHost.register describes.
            new AccountApiImpl().checkAccountExists(app, 3, "86-13800000000",
                    new JsonCallback<ApiResponse>(app, ApiResponse.class) {
                        @Override
                        public void onResult(int status, ApiResponse data, String tag) {
                            got.set(data);
                        }
                    });
            // await gives false after 5 s without a result, so the test fails instead of hanging.
            assertTrue(SdkHost.await(() -> got.get() != null));
            assertEquals(200, got.get().code);
        } finally {
            accounts.stop();
        }
    }

    @Test
    public void everyRequestCarriesTheClientHeaders() throws Exception {
        // The token is written and applied before the request so the interceptor can put it in the
        // Authorization header.
        PreferenceStore store = PreferenceStore.getInstance(app);
        store.putString(store.tokenKey, "tok-1");
        store.apply();
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        new AccountApiImpl().getAccount(app, new JsonCallback<ApiResponse>(app, ApiResponse.class) {
            @Override
            public void onResult(int status, ApiResponse data, String tag) {
            }
        });
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/xuanniao/account/get?category", r.getPath());
        assertEquals("tok-1", r.getHeader("Authorization"));
        // RequestId must look like a 36-character UUID string, and Timestamp must be within a
        // minute of the test clock.
        assertTrue(r.getHeader("RequestId").matches("[0-9a-f-]{36}"));
        assertTrue(Math.abs(Long.parseLong(r.getHeader("Timestamp")) - System.currentTimeMillis()) < 60000);
        // Client-Data is Base64 text of a JSON object describing the app.
        JsonObject data = JsonParser.parseString(new String(Base64.decode(r.getHeader("Client-Data"), Base64.DEFAULT)))
                .getAsJsonObject();
        assertEquals("com.transsion.xuanniao.lib", data.get("pkg_name").getAsString());
        assertEquals("1", data.get("os_type").getAsString());
        assertEquals("en", data.get("lang").getAsString());
        assertEquals("1.0", data.get("version").getAsString());
        // SHA-1 of the signing certificate, upper-case colon hex, cached for later requests
        String sign = data.get("pkg_sign").getAsString();
        assertTrue(sign, sign.matches("([0-9A-F]{2}:){19}[0-9A-F]{2}"));
        assertEquals(sign, store.preferences.getString(store.signKey, ""));
    }

    @Test
    public void failedRepliesShowTheirMessage() throws Exception {
        // A real login screen is set up so the reply handling has an activity to toast on and a
        // loading dialog to hide.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Three failures in turn: an HTTP 500, a body that is not JSON, and a reply held back 2 s
        // against a 300 ms read timeout, each mapped to its own message.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("Network unavailable", messageFor(screen));
        server.enqueue(new MockResponse().setBody("not json"));
        assertEquals("Could not read the reply", messageFor(screen));
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setHeadersDelay(2, TimeUnit.SECONDS));
        HttpClient client = HttpClient.getInstance(screen);
        // Swaps the shared OkHttpClient for a copy whose read timeout is shorter than the 2 s
        // header delay, so the call fails by timing out.
        client.client = client.client.newBuilder().readTimeout(300, TimeUnit.MILLISECONDS).build();
        assertEquals("The request timed out", messageFor(screen));
    }

    private String messageFor(LoginActivity screen) throws Exception {
        // Reset so the await below waits for this call's toast, not the one left by the previous
        // call.
        ShadowToast.reset();
        AtomicReference<ApiResponse> got = new AtomicReference<>();
        // Loading is shown first so the test can check that a failed reply hides it.
        screen.showLoading();
        new AccountApiImpl().getAccount(screen, new JsonCallback<ApiResponse>(screen, ApiResponse.class) {
            @Override
            public void onResult(int status, ApiResponse data, String tag) {
                got.set(data);
            }
        });
        assertTrue(SdkHost.await(() -> ShadowToast.getTextOfLatestToast() != null));
        // onResult must not run on failure; only the toast reports it.
        assertNull(got.get());
        assertFalse(screen.loadingDialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }
}
