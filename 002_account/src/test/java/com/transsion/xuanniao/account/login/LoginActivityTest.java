/*
 * Runs the login screen end to end against a local account server. It covers sign-up by SMS code,
 * a wrong code, an unticked agreement, password sign-in, the country picker, Google and Facebook
 * sign-in, the list of earlier sign-ins, the forgot-password link, an already signed-in user and
 * an expired session. LoginScreen wraps the activity and its fields. Captcha answers and SMS codes
 * are read back from the server, with codes keyed as country code, dash, number. Several tests
 * first sign an account in through Wait.signIn and then clear the login, so the screen starts
 * signed out. Results of other screens are fed back by hand with receiveResult.
 */
package com.transsion.xuanniao.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.auth.presenter.AuthPresenter;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginSuccessfullyActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.impl.PwdModel;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.login.presenter.LoginManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountServer;

/** The login screen's jobs on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private AccountServer server;
    /**
     * One application context serves the prefs, the token store and the string lookups, so state
     * written by one step is seen by the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextScreen(LoginScreen s) {
        // Consumes the intent, so calls in a row return successive started screens, and null once
        // none is left.
        return shadowOf(s.activity).getNextStartedActivity();
    }

    /** Phone number typed, captcha answered, code sent and typed: the account is made and the user centre opens. */
    private void signUpByCode(LoginScreen s, String number) throws Exception {
        s.account().setText(number);
        s.captcha().setText(server.lastCaptcha());
        s.getCode();
        // The server keys codes by country code and number; 1- matches the +1 country the screen
        // starts with.
        s.code().setText(server.lastCode("1-" + number));
        // The agreement must be ticked before login, or nothing is sent (see
        // untickedAgreementSendsNothing).
        s.agree();
        s.login();
    }

    @Test
    public void signUpByCodeOpensTheUserCentre() throws Exception {
        LoginScreen s = new LoginScreen(true);
        s.account().setText("2025550101");
        s.captcha().setText(server.lastCaptcha());
        s.getCode();
        assertEquals(context.getString(R.string.xn_sent), ShadowToast.getTextOfLatestToast());
        // After the send, the code field counts down, and its first child, the send button, stays
        // disabled while it counts.
        assertTrue(s.code().isCounting());
        assertFalse(LoginScreen.firstButton(s.code()).isEnabled());

        s.code().setText(server.lastCode("1-2025550101"));
        s.agree();
        s.login();

        // Success shows four ways: the register toast, the user centre started, the logged-in flag
        // in prefs, and the phone stored in the account info as 1-2025550101.
        assertEquals(context.getString(R.string.xn_register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(UserCenterActivity.class.getName(), nextScreen(s).getComponent().getClassName());
        assertTrue(ClientPrefs.get(context).getIsLoggedIn());
        assertEquals("1-2025550101", TeeManager.instance().getAccountInfo(context).phone);
    }

    @Test
    public void wrongCodeShowsTheCodeError() throws Exception {
        LoginScreen s = new LoginScreen(true);
        s.account().setText("2025550102");
        s.captcha().setText(server.lastCaptcha());
        s.getCode();
        // Picks a code that cannot match the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        s.code().setText("000000".equals(server.lastCode("1-2025550102")) ? "111111" : "000000");
        s.agree();
        s.login();
        // The error goes to the code-login error line, which becomes visible, and nothing is
        // logged in.
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.loginByCodeError).getVisibility());
        assertEquals(context.getString(R.string.xn_code_error), s.text(R.id.loginByCodeError));
        assertFalse(ClientPrefs.get(context).getIsLoggedIn());
    }

    @Test
    public void untickedAgreementSendsNothing() throws Exception {
        LoginScreen s = new LoginScreen(true);
        s.account().setText("2025550103");
        s.captcha().setText(server.lastCaptcha());
        s.getCode();
        s.code().setText(server.lastCode("1-2025550103"));
        // Clicks the button directly with the agreement unticked, so the check must stop the login
        // before any request.
        s.click(R.id.loginOrRegister);

        assertEquals(context.getString(R.string.xn_read_agreement), ShadowToast.getTextOfLatestToast());
        CheckBox box = s.activity.findViewById(R.id.agreementCheck);
        // The check box's left compound drawable is compared by the resource it was built from;
        // after the refused tap it must be check_box_light.
        ShadowDrawable drawable = shadowOf(box.getCompoundDrawables()[0]);
        assertEquals(R.drawable.check_box_light, drawable.getCreatedFromResId());
        assertNull(nextScreen(s));
        assertFalse(ClientPrefs.get(context).getIsLoggedIn());
    }

    @Test
    public void passwordSignInWithUserNameAndWrongAccount() throws Exception {
        // The signed-in account is kept so its username can serve as a login name later.
        AccountRes account = Wait.signIn(context, server, "1-2025550104").account;
        // PwdModel sets a password for that account. The latch is counted down only in onSuccess,
        // so the wait below ends only when the call succeeds; onRetry does nothing.
        CountDownLatch set = new CountDownLatch(1);
        new PwdModel().setPwd(context, "encrypted", new com.transsion.xuanniao.account.comm.net.NetCallBack<Object>(context, Object.class) {
            @Override
            public void onSuccess(int code, Object o, String tag) {
                set.countDown();
            }

            @Override
            public void onRetry() {
            }
        });
        Wait.until(() -> set.getCount() == 0);
        // Clearing the login makes the next screen start signed out.
        LoginManager.clearLogin(context);

        LoginScreen s = new LoginScreen(true);
        s.switchToPassword();
        s.agree();
        s.account().setText("nobody@example.com");
        s.password().setText("secret12");
        s.login();
        // An unknown e-mail yields the account-or-password error in the password error line.
        assertEquals(context.getString(R.string.xn_account_pwd_error), s.text(R.id.loginByPwdError));

        // Only the account changes; the password field keeps its earlier text, and the agreement
        // is still ticked, so the button is clicked directly.
        s.account().setText(account.username);
        s.click(R.id.loginOrRegister);
        // Password sign-in completes asynchronously, so the test waits for the screen to finish
        // before reading the toast and the next screen.
        Wait.until(() -> s.activity.isFinishing());
        assertEquals(context.getString(R.string.xn_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(UserCenterActivity.class.getName(), nextScreen(s).getComponent().getClassName());
    }

    @Test
    public void pickedCountryCodeIsShownAndUsed() throws Exception {
        LoginScreen s = new LoginScreen(true);
        s.account().setText("7700900123");
        // The country code label is the first child of the account edit's parent and starts as +1.
        TextView cc = (TextView) ((android.view.ViewGroup) s.account().getEdit().getParent()).getChildAt(0);
        assertEquals("+1", cc.getText().toString());
        cc.performClick();
        Intent pick = nextScreen(s);
        assertEquals(CountrySelectActivity.class.getName(), pick.getComponent().getClassName());

        // The picker is built from the very intent the label started, so its result can be routed
        // back under that intent.
        Activity picker = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        ((TextView) picker.findViewById(R.id.search_view)).setText("United Kingdom");
        ListView list = picker.findViewById(R.id.countryListView);
        // Each search must leave exactly one row. The message and the checked value both join the
        // count and the first row, so for Montserrat the expected value is 1 Montserrat  +1664.
        for (String row : new String[] {"Montserrat  +1664", "Dominican Rep.  +1809", "Congo(Republic)  +242"}) {
            ((TextView) picker.findViewById(R.id.search_view)).setText(row.substring(0, row.indexOf("  ")));
            assertEquals(row, "1 " + row, list.getCount() + " " + list.getItemAtPosition(0));
        }
        ((TextView) picker.findViewById(R.id.search_view)).setText("United Kingdom");
        // After the United Kingdom search, row 0 is that country, and the picker returns 44
        // without a plus under key_cc.
        shadowOf(list).performItemClick(0);
        assertEquals("44", shadowOf(picker).getResultIntent().getStringExtra("key_cc"));
        // The picker's result is handed to the login screen by hand, and the label then shows +44.
        shadowOf(s.activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("+44", cc.getText().toString());
        s.captcha().setText(server.lastCaptcha());
        s.getCode();
        // A code stored under 44-7700900123 shows that the picked country code went with the
        // request.
        assertTrue(server.lastCode("44-7700900123") != null);
    }

    @Test
    public void googleAndFacebookSignInThroughTheirStandIns() throws Exception {
        LoginScreen s = new LoginScreen(true);
        s.agree();
        s.click(R.id.googleLogin);
        // The Google tap shows a confirm dialog, which must be accepted before the sign-in intent
        // starts.
        LoginScreen.confirmDialog();
        Intent google = nextScreen(s);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, google.getAction());
        // A RESULT_OK result with an ID token extra completes the Google sign-in.
        shadowOf(s.activity).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-1"));
        Wait.until(() -> s.activity.isFinishing());
        assertEquals(UserCenterActivity.class.getName(), nextScreen(s).getComponent().getClassName());
        // The Google account's id is kept so the Facebook half can show a different account was
        // made.
        String googleUser = TeeManager.instance().getAccountInfo(context).xuanniaoId;

        // Clearing the login lets a fresh screen start signed out for the Facebook half.
        LoginManager.clearLogin(context);
        com.facebook.AccessToken.setCurrentAccessToken(null); // another test may have left a Facebook sign-in
        LoginScreen f = new LoginScreen(true);
        f.agree();
        f.click(R.id.facebookLogin);
        LoginScreen.confirmDialog();
        Intent facebook = nextScreen(f);
        assertEquals(com.facebook.login.LoginManager.ACTION_LOGIN, facebook.getAction());
        // The Facebook result is passed back by hand with an access token extra, which completes
        // that sign-in.
        shadowOf(f.activity).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_ACCESS_TOKEN, "facebook-token-1"));
        Wait.until(() -> f.activity.isFinishing());
        assertTrue(ClientPrefs.get(context).getIsLoggedIn());
        // Different ids show that each provider signed in its own account.
        assertFalse(googleUser.equals(TeeManager.instance().getAccountInfo(context).xuanniaoId));
    }

    /** Signs the current account in to another app, which then counts as an earlier sign-in. */
    private void authorizeApp(String appId) throws Exception {
        Map<String, String> header = new HashMap<>();
        // The bearer token comes from the currently signed-in account, so this must run before the
        // login is cleared.
        header.put("Authorization", "Bearer " + TeeManager.instance().getToken(context));
        Map<String, Object> params = new HashMap<>();
        params.put("appid", appId);
        params.put("state", "s");
        // A one-slot array lets the callback, which OkHttp runs off the test thread, hand back the
        // parsed reply; null means no reply yet.
        JSONObject[] reply = new JSONObject[1];
        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    reply[0] = new JSONObject(response.body().string());
                } catch (Exception e) {
                    // A body that is not JSON is rethrown as IOException, and the slot stays null.
                    throw new IOException(e);
                }
            }
        };
        new AuthPresenter().getAuthCode(header, params, cb);
        Wait.until(() -> reply[0] != null);
        Map<String, Object> confirm = new HashMap<>();
        confirm.put("openid", true);
        confirm.put("user_oauth_approval", true);
        // The first reply's authorization_request_id ties the confirm to that request.
        confirm.put("authorization_request_id", reply[0].getString("authorization_request_id"));
        // The slot is cleared so the second wait ends only on the confirm's reply.
        reply[0] = null;
        new AuthPresenter().getAuthCodeConfirm(header, confirm, cb);
        Wait.until(() -> reply[0] != null);
    }

    @Test
    public void earlierSignInsAreListedAfterSignIn() throws Exception {
        Wait.signIn(context, server, "1-2025550105");
        // The app is authorised while signed in, then the login is cleared so the same number can
        // sign in again by code.
        authorizeApp("notes-app");
        LoginManager.clearLogin(context);

        LoginScreen s = new LoginScreen(true);
        signUpByCode(s, "2025550105");
        Intent notice = nextScreen(s);
        // With an earlier sign-in on record, the next screen is the success notice, not the user
        // centre.
        assertEquals(LoginSuccessfullyActivity.class.getName(), notice.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(LoginSuccessfullyActivity.class, notice).setup().get();
        String username = TeeManager.instance().getAccountInfo(context).username;
        // Each earlier account is listed as the midpoint, its username and a line break; one
        // authorised app gives exactly one such line.
        assertEquals(context.getString(R.string.xn_midpoint) + username + "\n",
                ((TextView) shown.findViewById(R.id.oldAccounts)).getText().toString());
    }

    @Test
    public void forgotPasswordOpensTheResetChoice() throws Exception {
        LoginScreen s = new LoginScreen(true);
        s.switchToPassword();
        TextView forgot = s.activity.findViewById(R.id.forgotPwd);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        ((Spanned) forgot.getText()).getSpans(0, forgot.length(), ClickableSpan.class)[0].onClick(forgot);
        // The first clickable span of the forgot-password text starts the reset-method choice.
        assertEquals(SelectResetMethodActivity.class.getName(), nextScreen(s).getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesStraightToTheUserCentre() throws Exception {
        Wait.signIn(context, server, "1-2025550106");
        LoginScreen s = new LoginScreen(false);
        // With an account already signed in, the screen finishes during setup and starts the user
        // centre.
        assertTrue(s.activity.isFinishing());
        assertEquals(UserCenterActivity.class.getName(), nextScreen(s).getComponent().getClassName());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        AccountRes account = Wait.signIn(context, server, "1-2025550107").account;
        ClientPrefs prefs = ClientPrefs.get(context);
        // Logged out, with the time-out flag set and a time-out moment of now, is the stored state
        // that makes the screen show the sign-in-again dialog on start.
        prefs.setIsLoggedIn(false);
        prefs.setIsLoginTimeOut(true);
        prefs.setLoginTimeOut(System.currentTimeMillis());
        prefs.save();

        LoginScreen s = new LoginScreen(true);
        android.app.AlertDialog dialog = LoginScreen.dialog();
        TextView note = dialog.findViewById(R.id.note);
        // The note must begin with the username and a comma, and must not contain the raw YYYY
        // pattern text.
        assertTrue(note.getText().toString().startsWith(account.username + ","));
        assertFalse(note.getText().toString().contains("YYYY"));
        // Sign in again closes the dialog but keeps the login screen open, and the stored refresh
        // token is empty afterwards.
        dialog.findViewById(R.id.loginAgain).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(s.activity.isFinishing());
        assertEquals("", TeeManager.instance().getRefreshToken());
    }
}
