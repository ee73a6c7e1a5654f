/*
 * Checks the branches that the password and verification screens take on local rules and on server
 * error codes, against a MockWebServer scripted per URL path. A test queues an error for a path
 * with reply() and presses a button with send(), which waits until the request arrives. It then
 * waits for the error text or dialog. Paths with nothing queued get a default success body.
 * Several tests check that an error stays while other fields change and clears only when its own
 * field is edited.
 */
package com.transsion.xuanniao.account.pwd;

import static com.transsion.xuanniao.account.ScreenTest.click;
import static com.transsion.xuanniao.account.ScreenTest.setPwd;
import static com.transsion.xuanniao.account.ScreenTest.setText;
import static com.transsion.xuanniao.account.ScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules and error codes the password and verification screens branch on, on a scripted server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Queued replies keyed by encoded path; the test thread adds and the server's dispatcher
     * thread takes, so every access synchronizes on this map.
     */
    private final Map<String, ArrayDeque<MockResponse>> replies = new HashMap<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath leaves out the query, so all requests to one path share one queue
                // whatever their parameters.
                String path = request.getRequestUrl().encodedPath();
                synchronized (replies) {
                    ArrayDeque<MockResponse> queue = replies.get(path);
                    // Each queued reply serves exactly one request, in the order queued; once the
                    // queue is empty, the default below applies again.
                    if (queue != null && !queue.isEmpty()) {
                        return queue.poll();
                    }
                }
                // Default: a captcha body for any path containing captcha, otherwise a ticket
                // body, both with status 200.
                return new MockResponse().setBody(path.contains("captcha")
                        ? "{\"captchaTicket\":\"t\",\"captchaBase64\":\"\"}" : "{\"ticket\":\"k\"}");
            }
        });
        // Bound to loopback on a free port chosen by the system.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("account.host", server.url("/").toString().replaceAll("/$", ""));
        ClientPrefs prefs = ClientPrefs.get(context);
        // Every test starts with country code 86 stored, matching the 86- prefixed numbers used
        // below.
        prefs.setCountryCode("86");
        prefs.save();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String path, int code) {
        synchronized (replies) {
            replies.computeIfAbsent(path, k -> new ArrayDeque<>())
                    .add(new MockResponse().setResponseCode(400).setBody("{\"code\":" + code + ",\"message\":\"\"}"));
        }
    }

    /**
     * Signs in locally with no server call: stores an account that has a password and the given
     * phone and e-mail (either may be null), then sets the logged-in flag.
     */
    private void signedIn(String phone, String email) {
        AccountRes account = new AccountRes();
        account.phone = phone;
        account.email = email;
        account.existPassword = true;
        TeeManager.instance().saveAccountInfo(context, account);
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.setIsLoggedIn(true);
        prefs.save();
    }

    /** Presses "get code" (or next) and waits for the request it sends. */
    private void send(View button) throws InterruptedException {
        // The count is read before the click, so only a new request ends the wait; the reply may
        // not be handled yet, hence the later waits on the screen itself.
        int before = server.getRequestCount();
        click(button);
        Wait.until(() -> server.getRequestCount() > before);
    }

    private static View getCode(Activity a) {
        // Finds the get-code button by position, the second child of the first child of the SMS
        // code widget, so changing that widget's layout breaks this.
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.smsCodeInput)).getChildAt(0)).getChildAt(1);
    }

    private static boolean error(Activity a, int text) {
        TextView v = a.findViewById(R.id.errorView);
        // True only while the shared error line is visible and shows exactly the given string.
        return v.getVisibility() == View.VISIBLE && v.getText().toString().equals(a.getString(text));
    }

    @Test
    public void passwordRuleAndMismatchSendNothing() throws Exception {
        Activity set = start(SetPwdActivity.class, new Intent(context, SetPwdActivity.class));
        View save = set.findViewById(R.id.savePwdBtn);
        // Neither four characters nor eight letters without a digit enable save.
        setPwd(set, "abc1", "abc1");
        assertFalse(save.isEnabled());
        setPwd(set, "abcdefgh", "abcdefgh");
        assertFalse(save.isEnabled());
        // A confirmation that differs by one character shows the mismatch error and keeps save
        // disabled.
        setPwd(set, "abc12345", "abc12346");
        assertTrue(error(set, R.string.xn_pwd_not_same));
        assertFalse(save.isEnabled());
        // Fixing only the confirmation clears the mismatch and enables save, and none of these
        // steps sent a request.
        setText(set, R.id.confirmPwdInput, "abc12345");
        assertTrue(save.isEnabled());
        assertFalse(error(set, R.string.xn_pwd_not_same));
        assertEquals(0, server.getRequestCount());
        PasswordInput shown = set.findViewById(R.id.newPwdInput);
        // The eye toggle switches the new-password field to plain text, checked through the class
        // bits of its input type.
        shown.findViewById(R.id.eyeView).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, shown.getEdit().getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void refusedPasswordShowsUntilEdited() throws Exception {
        signedIn("86-13800000001", null);
        Activity verify = start(VerifyPwdActivity.class, new Intent(context, VerifyPwdActivity.class));
        // Queued before the press, so the first verify request gets this error.
        reply("/sdk/password/verify", 400003);
        setText(verify, R.id.passwordInput, "abc12345");
        send(verify.findViewById(R.id.next));
        Wait.until(() -> error(verify, R.string.xn_pwd_error));
        assertTrue(error(verify, R.string.xn_pwd_error));
        // Any edit to the password clears the error, and the screen stays open throughout.
        setText(verify, R.id.passwordInput, "abc123456");
        assertFalse(error(verify, R.string.xn_pwd_error));
        assertFalse(verify.isFinishing());
    }

    @Test
    public void phoneResetUnknownAccountAndWrongCode() throws Exception {
        Activity phone = start(VerifyPhoneActivity.class, new Intent(context, VerifyPhoneActivity.class));
        setText(phone, R.id.phoneInput, "13800000009");
        setText(phone, R.id.captchaCodeInput, "ABCD");
        // Signed out, this code on acquire-code makes the screen show the not-exist note, both its
        // prefix and its link suffix.
        reply("/sdk/verification/acquire-code", 400000);
        send(getCode(phone));
        Wait.until(() -> phone.findViewById(R.id.notExistSuffix).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.notExistPrefix).getVisibility());

        // Nothing is queued this time, so the press gets the default body before a code is typed.
        send(getCode(phone));
        setText(phone, R.id.smsCodeInput, "123456");
        reply("/sdk/verification/verify-code", 400100);
        send(phone.findViewById(R.id.next));
        Wait.until(() -> error(phone, R.string.xn_code_error));
        // A new captcha leaves the code error in place; only editing the SMS code clears it.
        setText(phone, R.id.captchaCodeInput, "ABCE");
        assertTrue(error(phone, R.string.xn_code_error));
        setText(phone, R.id.smsCodeInput, "123457");
        assertFalse(error(phone, R.string.xn_code_error));
        assertFalse(phone.isFinishing());
    }

    /** Signed in, an unknown number or one that isn't the account's keeps its error until the number changes. */
    @Test
    public void phoneAndEmailErrorsStayUntilTheirFieldChanges() throws Exception {
        signedIn("86-13800000001", "me@example.com");
        Activity phone = start(VerifyPhoneActivity.class, new Intent(context, VerifyPhoneActivity.class));
        setText(phone, R.id.phoneInput, "13800000002");
        setText(phone, R.id.captchaCodeInput, "ABCD");
        // Plain click without send(): the error for a number other than the account's is asserted
        // at once, without waiting on the server.
        click(getCode(phone));
        assertTrue(error(phone, R.string.xn_phone_not_exist));
        setText(phone, R.id.captchaCodeInput, "ABCE");
        assertTrue(error(phone, R.string.xn_phone_not_exist));
        // Changing the number to the account's own clears that error.
        setText(phone, R.id.phoneInput, "13800000001");
        assertFalse(error(phone, R.string.xn_phone_not_exist));
        reply("/sdk/verification/acquire-code", 400000);
        send(getCode(phone));
        // Signed in, 400000 shows this error line rather than the note the signed-out test
        // expects.
        Wait.until(() -> error(phone, R.string.xn_not_exist));
        setText(phone, R.id.captchaCodeInput, "ABCF");
        assertTrue(error(phone, R.string.xn_not_exist));

        Activity email = start(VerifyEmailActivity.class, new Intent(context, VerifyEmailActivity.class));
        setText(email, R.id.emailInput, "me@example.com");
        setText(email, R.id.captchaCodeInput, "ABCD");
        // On the e-mail screen, 400100 from acquire-code is expected to show the captcha error,
        // unlike the code error it gave from verify-code above.
        reply("/sdk/verification/acquire-code", 400100);
        send(getCode(email));
        Wait.until(() -> error(email, R.string.xn_captcha_error));
        // Editing the SMS code keeps the captcha error; only a new captcha clears it.
        setText(email, R.id.smsCodeInput, "1234");
        assertTrue(error(email, R.string.xn_captcha_error));
        setText(email, R.id.captchaCodeInput, "ABCE");
        assertFalse(error(email, R.string.xn_captcha_error));
        // An address other than the account's is refused when next is tapped, and editing the code
        // does not clear that error.
        setText(email, R.id.emailInput, "other@example.com");
        click(email.findViewById(R.id.next));
        assertTrue(error(email, R.string.xn_email_not_exist));
        setText(email, R.id.smsCodeInput, "1235");
        assertTrue(error(email, R.string.xn_email_not_exist));
    }

    @Test
    public void dayAndMonthLimitsShowTheirDialogs() throws Exception {
        signedIn("86-13800000001", null);
        Activity verify = start(VerifyAccountActivity.class, new Intent(context, VerifyAccountActivity.class));
        setText(verify, R.id.accountInput, "13800000001");
        setText(verify, R.id.captchaCodeInput, "ABCD");
        // Each of these two codes ends in an alert dialog with its own message.
        reply("/sdk/verification/acquire-code", 400408);
        send(getCode(verify));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.xn_limit_day), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        reply("/sdk/verification/acquire-code", 400409);
        send(getCode(verify));
        // This wait compares the message because the day dialog is already the latest one when the
        // second request goes out.
        Wait.until(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .equals(context.getString(R.string.xn_limit_month)));
        assertEquals(context.getString(R.string.xn_limit_month), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
