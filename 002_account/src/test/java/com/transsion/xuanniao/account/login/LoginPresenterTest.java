/*
 * Scripts a MockWebServer on the loopback address so each request path returns its queued error
 * replies in order, then checks how the login screen reacts to each error code. reply queues an
 * HTTP 400 answer with a code, a message and an optional errorExtend object. Once a path's queue
 * is empty, the dispatcher answers captcha paths with a ticket and every other path with an empty
 * cloud config. Captcha requests are counted so a test can tell a new captcha was fetched. Each
 * reply is queued just before the action meant to receive it.
 */
package com.transsion.xuanniao.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login screen's answers to the server's error codes, on a scripted server. */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Queues keyed by encoded path. The dispatcher runs on the server's threads, so it and reply
     * both lock the map.
     */
    private final Map<String, ArrayDeque<MockResponse>> replies = new HashMap<>();
    /**
     * Counts every acquire-captcha request, including those answered from a queue, because the
     * count is taken before the queue is read.
     */
    private final AtomicInteger captchas = new AtomicInteger();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/sdk/verification/acquire-captcha")) {
                    captchas.incrementAndGet();
                }
                synchronized (replies) {
                    ArrayDeque<MockResponse> queue = replies.get(path);
                    if (queue != null && !queue.isEmpty()) {
                        return queue.poll();
                    }
                }
                // The fallback bodies let requests with no scripted reply succeed, so only the
                // queued ones fail.
                return new MockResponse().setBody(path.contains("captcha")
                        ? "{\"captchaTicket\":\"t\",\"captchaBase64\":\"\"}" : "{\"cloudClientConfigs\":[]}");
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The trailing slash is dropped so paths starting with a slash can be appended to the
        // host.
        System.setProperty("account.host", server.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String path, int code, String extend) {
        // With extend null the body holds only code and message; otherwise the given JSON goes in
        // as errorExtend, for example {"needCaptcha":true}.
        String body = "{\"code\":" + code + ",\"message\":\"m\"" + (extend == null ? "" : ",\"errorExtend\":" + extend) + "}";
        synchronized (replies) {
            replies.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new MockResponse().setResponseCode(400).setBody(body));
        }
    }

    private static String endIn(long millis) {
        // endTime is an absolute time in milliseconds; endIn(300000) ends five minutes from now.
        return "{\"endTime\":" + (System.currentTimeMillis() + millis) + "}";
    }

    @Test
    public void passwordLoginFailures() throws Exception {
        String path = "/sdk/login/login-by-password-with-captcha";
        LoginScreen s = new LoginScreen(true);
        s.switchToPassword();
        s.agree();
        s.account().setText("someone@example.com");
        s.password().setText("secret12");

        reply(path, 400003, null);
        s.login();
        // 400003 yields the account-or-password error in the password error line.
        assertEquals(context.getString(R.string.xn_account_pwd_error), s.text(R.id.loginByPwdError));

        int before = captchas.get();
        // 400000 with needCaptcha true must make the screen fetch exactly one new captcha and show
        // the captcha field.
        reply(path, 400000, "{\"needCaptcha\":true}");
        s.password().setText("secret13");
        s.login();
        Wait.until(() -> captchas.get() > before);
        assertEquals(View.VISIBLE, s.captcha().getVisibility());
        assertEquals(before + 1, captchas.get());

        reply(path, 400100, null);
        s.captcha().setText("WXYZ");
        s.login();
        // 400100 is a captcha error shown in the password error line; the text is polled because
        // it arrives after the reply.
        Wait.until(() -> context.getString(R.string.xn_captcha_error).equals(s.text(R.id.loginByPwdError)));
        assertEquals(context.getString(R.string.xn_captcha_error), s.text(R.id.loginByPwdError));

        // 5,430,000 ms is 1 hour and 30.5 minutes, and the frozen dialog must show 1 and 30, so
        // the half minute is dropped.
        reply(path, 400002, endIn(90 * 60_000L + 30_000L));
        s.captcha().setText("WXYV");
        s.login();
        Wait.until(() -> LoginScreen.dialog() != null && LoginScreen.dialog().isShowing());
        assertEquals(context.getString(R.string.xn_frozen_tips, 1, 30),
                org.robolectric.Shadows.shadowOf(LoginScreen.dialog()).getMessage().toString());

        reply(path, 400411, endIn(5 * 60_000L));
        s.captcha().setText("WXYU");
        s.login();
        // The wait compares the first five characters of the message formatted with an empty
        // value, so it fires once any limit text is shown.
        Wait.until(() -> s.text(R.id.loginByPwdError).startsWith(context.getString(R.string.xn_pwd_limit, "").substring(0, 5)));
        assertEquals(context.getString(R.string.xn_pwd_limit, "5"), s.text(R.id.loginByPwdError));
        s.password().setText("secret14");
        // The login button stays disabled even after a new password is typed, while the limit
        // holds.
        assertFalse(s.activity.findViewById(R.id.loginOrRegister).isEnabled());
    }

    @Test
    public void getCodeFailures() throws Exception {
        String path = "/sdk/verification/acquire-code";
        LoginScreen s = new LoginScreen(true);
        s.account().setText("2025550199");
        s.captcha().setText("ABCD");

        reply(path, 400100, null);
        s.getCode();
        // 400100 on acquire-code shows the captcha error in the code error line.
        assertEquals(context.getString(R.string.xn_captcha_error), s.text(R.id.loginByCodeError));

        reply(path, 400408, null);
        s.captcha().setText("ABCE");
        s.getCode();
        Wait.until(() -> LoginScreen.dialog() != null && LoginScreen.dialog().isShowing());
        assertEquals(context.getString(R.string.xn_limit_day),
                org.robolectric.Shadows.shadowOf(LoginScreen.dialog()).getMessage().toString());
        // The daily-limit dialog is dismissed so the next wait needs a newly shown one.
        LoginScreen.dialog().dismiss();

        reply(path, 400409, null);
        s.captcha().setText("ABCF");
        s.getCode();
        Wait.until(() -> LoginScreen.dialog() != null && LoginScreen.dialog().isShowing());
        assertEquals(context.getString(R.string.xn_limit_month),
                org.robolectric.Shadows.shadowOf(LoginScreen.dialog()).getMessage().toString());
        // After the monthly limit the code field does not start counting.
        assertFalse(s.code().isCounting());
    }

    @Test
    public void tooManyCaptchasStartsACountdown() throws Exception {
        LoginScreen s = new LoginScreen(true);
        // Queued after the screen is built, so the next captcha request gets 400407 with an end
        // three minutes away.
        reply("/sdk/verification/acquire-captcha", 400407, endIn(3 * 60_000L));
        // The captcha picture is the second child of the captcha edit's parent; tapping it asks
        // for a new captcha.
        View picture = ((android.view.ViewGroup) s.captcha().getEdit().getParent()).getChildAt(1);
        picture.performClick();
        Wait.until(() -> s.activity.findViewById(R.id.loginByCodeError).getVisibility() == View.VISIBLE);
        // The code error line shows the frequency message with 3 minutes.
        assertEquals(context.getString(R.string.xn_frequent_count, "3"), s.text(R.id.loginByCodeError));
        s.account().setText("2025550198");
        s.captcha().setText("ABCD");
        // Even with a number and a captcha typed, the send button stays disabled while the code
        // field remains visible.
        assertFalse(LoginScreen.firstButton(s.code()).isEnabled());
        assertTrue(s.code().getVisibility() == View.VISIBLE);
    }
}
