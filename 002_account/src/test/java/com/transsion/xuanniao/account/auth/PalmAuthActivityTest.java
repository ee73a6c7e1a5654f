/*
 * Robolectric tests of PalmAuthActivity, the consent screen another app's sign-in request opens,
 * driven through the PalmAuthExample helpers. Each test gets a new AccountServer with
 * "account.host" pointed at it; most sign the phone in first. The tests cover the consent view and
 * agreeing, an unticked scope and rejecting, a signed-out start that goes through LoginActivity,
 * single sign-on, refreshing an expired token, a refused refresh, unknown requests, no network,
 * and error codes passed back to the calling app in the request's result bundle.
 */
package com.transsion.xuanniao.account.auth;

import static com.transsion.xuanniao.account.auth.PalmAuthExample.answer;
import static com.transsion.xuanniao.account.auth.PalmAuthExample.request;
import static com.transsion.xuanniao.account.auth.PalmAuthExample.signIn;
import static com.transsion.xuanniao.account.auth.PalmAuthExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountServer;

/** Another app's sign-in request, played as PalmAuthExample does, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PalmAuthActivityTest {
    private AccountServer server;
    /**
     * The application context is the one TeeManager and ClientPrefs state is kept under, so
     * assertions read the same stored account and flags the activity uses.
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

    private void signedIn() throws Exception {
        // The "1-" prefix with PalmAuthExample.PHONE is the same phone string its signIn reads the
        // SMS code under.
        Wait.signIn(context, server, "1-" + PalmAuthExample.PHONE);
    }

    private static CheckBox scope(PalmAuthActivity auth, int row) {
        // Row indexes are visible ListView children; row 0 holds the scope that is shown disabled
        // and ticked, row 1 one the user can untick.
        return ((ListView) auth.findViewById(R.id.listView)).getChildAt(row).findViewById(R.id.cbChecked);
    }

    private static String authCode(PalmAuthRequest request) throws Exception {
        // The auth code sits inside the JSON string stored under "token_info".
        return new JSONObject(request.getResult().getString("token_info")).getString("auth_code");
    }

    @Test
    public void consentShowsUserAppAndScopesAndAgreeReturnsACode() throws Exception {
        signedIn();
        PalmAuthRequest request = request(false);
        PalmAuthActivity auth = start(request);
        assertEquals(TeeManager.instance().getAccountInfo(context).username, ((TextView) auth.findViewById(R.id.nickName)).getText().toString());
        // "Notes" is the label PalmAuthExample.request installs for the calling package.
        assertEquals("Notes asks to use your account", ((TextView) auth.findViewById(R.id.tvAppName)).getText().toString());
        assertFalse(scope(auth, 0).isEnabled());
        assertTrue(scope(auth, 0).isChecked());
        assertTrue(scope(auth, 1).isEnabled());
        answer(auth, true);
        assertFalse(authCode(request).isEmpty());

        // the server keeps the grant: the app's next request gets a code without asking again
        PalmAuthRequest again = request(false);
        // With the grant kept, the second request finishes without showing consent, and its code
        // differs from the first one.
        assertTrue(start(again).isFinishing());
        assertNotEquals(authCode(request), authCode(again));
    }

    @Test
    public void anUntickedScopeIsNotGrantedAndRejectCancels() throws Exception {
        signedIn();
        PalmAuthActivity auth = start(request(false));
        scope(auth, 1).performClick();
        // the unticked row, recycled for the required scope, leaves the scope unticked
        ListView list = auth.findViewById(R.id.listView);
        // getView's returned row is not asserted; the outcome is checked by the next request.
        list.getAdapter().getView(0, list.getChildAt(1), list);
        answer(auth, true);
        PalmAuthRequest again = request(false);
        auth = start(again);
        // Because a scope was not granted, the next request shows consent again instead of
        // finishing at once as in the first test.
        assertEquals(View.VISIBLE, auth.findViewById(R.id.container).getVisibility());
        answer(auth, false);
        // Reject marks the request canceled rather than giving it a result.
        assertTrue(again.isCanceled());
    }

    @Test
    public void signedOutTheLoginScreenComesFirstThenTheConsent() throws Exception {
        PalmAuthRequest request = request(false);
        PalmAuthActivity auth = start(request);
        // Signed out, the activity starts LoginActivity for a result before showing anything else.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(auth).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        signIn(auth, server);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.container).getVisibility());
        // After a non-SSO sign-in the consent is shown and no result exists until the user
        // answers.
        assertNull(request.getResult());
    }

    @Test
    public void singleSignOnGivesTheUserAndTokensAfterSignIn() throws Exception {
        // With sso true, signing in alone fills the result with user_info and token_info, with no
        // consent answer.
        PalmAuthRequest request = request(true);
        signIn(start(request), server);
        Bundle result = request.getResult();
        assertEquals("1-" + PalmAuthExample.PHONE, new JSONObject(result.getString("user_info")).getString("phone"));
        JSONObject tokens = new JSONObject(result.getString("token_info"));
        assertEquals(TeeManager.instance().getToken(context), tokens.getString("access_token"));
        assertEquals(TeeManager.instance().getRefreshToken(), tokens.getString("refresh_token"));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceAndTheRequestRepeated() throws Exception {
        signedIn();
        String old = TeeManager.instance().getToken(context);
        server.expireTokens();
        PalmAuthActivity auth = start(request(false));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.container).getVisibility());
        // Consent still appears and the stored access token has changed, so the expired token was
        // replaced before the request went on.
        assertNotEquals(old, TeeManager.instance().getToken(context));
    }

    @Test
    public void aRefusedRefreshSignsOutAndOpensTheLoginScreen() throws Exception {
        signedIn();
        server.expireTokens();
        // A refresh token the server does not know makes the refresh fail.
        TeeManager.instance().saveRefreshToken("unknown");
        PalmAuthActivity auth = start(request(false));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(auth).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(ClientPrefs.get(context).getIsLoggedIn());
        // A refused refresh leaves the logged-in flag false and the login-timeout flag true.
        assertTrue(ClientPrefs.get(context).getIsLoginTimeOut());
    }

    @Test
    public void unknownRequestClosesAndNoNetworkAnswers40103() throws Exception {
        PalmAuthRequest unknown = new PalmAuthRequest(new PalmAuthParam(PalmAuthExample.CALLER, "notes-app", "s", "x"), false);
        // Never added to PalmAuthManager, the request is not found by its id, so the activity
        // closes with no result; this runs signed out.
        assertTrue(start(unknown).isFinishing());
        assertNull(unknown.getResult());

        signedIn();
        // With no active network the request closes with error_code 40103 without reaching the
        // server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PalmAuthRequest request = request(false);
        assertTrue(start(request).isFinishing());
        assertEquals(40103, request.getResult().getInt("error_code"));
    }

    @Test
    public void errorsReachTheAppWithTheirCodes() throws Exception {
        signedIn();
        // the server's own code: a request without an app id
        PalmAuthRequest noAppId = new PalmAuthRequest(new PalmAuthParam(PalmAuthExample.CALLER, null, "s", "x"), false);
        PalmAuthManager.getInstance(context).addAuthRequest(noAppId);
        // A null app id draws the server's own 400, which is passed through unchanged.
        start(noAppId);
        assertEquals(400, noAppId.getResult().getInt("error_code"));
        // a reply without the app's state
        PalmAuthRequest noState = new PalmAuthRequest(new PalmAuthParam(PalmAuthExample.CALLER, "notes-app", "s", null), false);
        PalmAuthManager.getInstance(context).addAuthRequest(noState);
        start(noState);
        // A null state and an unreachable server below both end in error_code 40104.
        assertEquals(40104, noState.getResult().getInt("error_code"));
        // the server can't be reached
        server.stop();
        PalmAuthRequest offline = request(false);
        start(offline);
        assertEquals(40104, offline.getResult().getInt("error_code"));
    }
}
