/*
 * Signs in through the login screen that an sdkLogin bridge opens, against an AccountServer run
 * for each test. It covers password sign-in by phone, e-mail or user name, SMS-code sign-in, and
 * the bind-a-phone detour, plus the refused and frozen cases, the country picker and token
 * refresh. Each success path ends in assertSignedIn, which waits for the screen to finish, passes
 * its result back to the bridge, and checks that the stored token, the loggedIn flag and the
 * single callback line agree. startSdk can be called again to point the SDK at another host or to
 * hand the callback in afresh, and every call records into the same calls list.
 */
package com.transsion.xuanniao.lib.login;

import static com.transsion.xuanniao.lib.SdkHost.*;

import com.transsion.xuanniao.lib.SdkHost;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;

import app.login.callback.LoginCallback;
import app.net.JsonCallback;
import app.net.api.impl.AccountApiImpl;
import app.store.PreferenceStore;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.api.BridgeActivity;
import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.user.binding.view.BindingInfoActivity;
import com.transsion.xuanniao.lib.user.binding.view.BindingVerifyCodeActivity;
import com.transsion.xuanniao.lib.user.center.view.UserCenterActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.AccountServer;

/**
 * Sign-in as a calling app starts it: BridgeActivity sdkLogin, the login screen, the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    AccountServer server;
    List<String> calls = new ArrayList<>();
    /**
     * Kept so that assertSignedIn can pass the login screen's result back to the bridge that
     * opened it.
     */
    BridgeActivity bridge;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer().start(0);
        startSdk(server.baseUrl());
    }

    private void startSdk(String host) throws Exception {
        SdkHost.start(host, new LoginCallback() {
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

    private LoginActivity login() {
        bridge = Robolectric.buildActivity(BridgeActivity.class, new Intent().putExtra("type", "sdkLogin")).setup().get();
        return open(bridge, LoginActivity.class);
    }

    /** The screen closed signed in and the caller got the stored token as its internal code. */
    private void assertSignedIn(LoginActivity screen) throws Exception {
        // await polls because the sign-in request completes asynchronously. The result is passed
        // back to the bridge before the checks, since the callback line is only expected after
        // that.
        assertTrue(await(screen::isFinishing));
        back(screen, bridge);
        PreferenceStore store = PreferenceStore.getInstance(screen);
        String token = store.preferences.getString(store.tokenKey, "");
        // An empty default means no token was ever written. The callback must carry exactly the
        // stored token, in one success line.
        assertFalse(token.isEmpty());
        assertTrue(store.preferences.getBoolean(store.loggedInKey, false));
        assertEquals(List.of("success " + token), calls);
    }

    /**
     * The tab is chosen first. On the phone tab, loginPhoneSwitch is clicked as well before the
     * password is used. Every account is signed in with abc12345, the password these tests expect
     * register to give an account.
     */
    private void signInByPassword(LoginActivity screen, int tab, EditText account, String text) {
        click(screen.findViewById(tab));
        if (tab == R.id.phoneTab) {
            click(screen.findViewById(R.id.loginPhoneSwitch));
        }
        account.setText(text);
        screen.passwordInput.editText.setText("abc12345");
        click(screen.findViewById(R.id.login));
    }

    @Test
    public void signInByPasswordWithPhone() throws Exception {
        // In every call here, register's last argument is 3 for a phone account and 2 for an
        // e-mail one. Phone accounts are keyed as the country code, a dash, then the number.
        register(server, "86-13800000001", 3);
        LoginActivity screen = login();
        signInByPassword(screen, R.id.phoneTab, screen.phoneInput.editText, "13800000001");
        assertSignedIn(screen);
    }

    @Test
    public void signInByPasswordWithEmail() throws Exception {
        register(server, "amy@example.com", 2);
        LoginActivity screen = login();
        signInByPassword(screen, R.id.emailTab, screen.emailInput.editText, "amy@example.com");
        assertSignedIn(screen);
    }

    @Test
    public void signInByUserNameOfAccountWithPhone() throws Exception {
        register(server, "86-13800000003", 3);
        LoginActivity screen = login();
        // the stand-in names its accounts user<id>, the first one user10000001
        signInByPassword(screen, R.id.accountTab, screen.accountInput.editText, "user10000001");
        assertSignedIn(screen);
    }

    @Test
    public void unknownAccountShowsTheServersMessage() throws Exception {
        LoginActivity screen = login();
        signInByPassword(screen, R.id.emailTab, screen.emailInput.editText, "nobody@example.com");
        // The toast shows the reply has arrived. After a refused sign-in, the screen must stay
        // open and the loading dialog must be gone.
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("account does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(screen.loadingDialog.isShowing());
    }

    @Test
    public void frozenAccountShowsWhenItEnds() throws Exception {
        // A MockWebServer on loopback serves one queued reply: code 400002 with an endTime in
        // milliseconds. The SDK is restarted against its URL with the trailing slash stripped,
        // since url("") ends in one.
        MockWebServer frozen = new MockWebServer();
        frozen.start(InetAddress.getByName("127.0.0.1"), 0);
        long end = 1893456000000L;
        frozen.enqueue(new MockResponse().setBody("{\"code\":400002,\"data\":{\"endTime\":" + end + "}}"));
        startSdk(frozen.url("").toString().replaceAll("/$", ""));
        LoginActivity screen = login();
        signInByPassword(screen, R.id.emailTab, screen.emailInput.editText, "amy@example.com");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        String text = org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The expected text formats endTime with the same pattern in the default time zone, so the
        // check holds on any machine. The message arrives in an AlertDialog, not a toast, and the
        // screen stays open.
        assertEquals("Frozen until: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(end))
                + "\nThis account is frozen.", text);
        assertFalse(screen.isFinishing());
        frozen.shutdown();
    }

    @Test
    public void signInBySmsCode() throws Exception {
        LoginActivity screen = login();
        screen.phoneInput.editText.setText("13800000002");
        click(screen.smsCodeInput.getCodeButton);
        // The code is read from the server's record for 86-13800000002, which is the default 86
        // prefix joined to the typed number. Waiting for the loading dialog to close ensures the
        // screen has handled the reply before the countdown state is checked.
        assertTrue(await(() -> server.lastCode("86-13800000002") != null && !screen.loadingDialog.isShowing()));
        // countdown until a new code may be asked for
        assertFalse(screen.smsCodeInput.getCodeButton.isEnabled());
        assertNotNull(screen.smsCodeInput.countDownTimer);
        screen.smsCodeInput.editText.setText(server.lastCode("86-13800000002"));
        click(screen.findViewById(R.id.login));
        assertSignedIn(screen);
    }

    /** sdkRefreshToken as a calling app starts it, with its callback handed in again. */
    private BridgeActivity refresh() throws Exception {
        // The list is cleared and the callback handed in again, so only this refresh's own report
        // is counted. The refresh bridge shows no screen and must finish by itself, with its
        // loading dialog dismissed.
        calls.clear();
        startSdk(server.baseUrl());
        BridgeActivity refresh = Robolectric.buildActivity(BridgeActivity.class, new Intent().putExtra("type", "sdkRefreshToken")).setup().get();
        assertTrue(await(refresh::isFinishing));
        assertFalse(refresh.loadingDialog.isShowing());
        return refresh;
    }

    @Test
    public void refreshTokenGivesANewTokenUntilSignOut() throws Exception {
        register(server, "86-13800000004", 3);
        LoginActivity screen = login();
        signInByPassword(screen, R.id.phoneTab, screen.phoneInput.editText, "13800000004");
        assertSignedIn(screen);
        String old = calls.get(0);

        PreferenceStore store = PreferenceStore.getInstance(refresh());
        String token = store.preferences.getString(store.tokenKey, "");
        // The refreshed token must differ from the one the first sign-in reported, and it must be
        // the one now stored.
        assertNotEquals(old, "success " + token);
        assertEquals(List.of("success " + token), calls);
        AtomicReference<Account> account = new AtomicReference<>();
        // Fetching the account with the stored token shows that the server accepts the new token
        // and ties it to the same phone.
        new AccountApiImpl().getAccount(RuntimeEnvironment.getApplication(),
                new JsonCallback<Account>(RuntimeEnvironment.getApplication(), Account.class) {
                    @Override
                    public void onResult(int status, Account data, String tag) {
                        account.set(data);
                    }
                });
        assertTrue(await(() -> account.get() != null));
        assertEquals("86-13800000004", account.get().data.phone);

        // Signing out from a freshly built user centre ends the session, so the next refresh must
        // report an error in place of a token.
        click(Robolectric.buildActivity(UserCenterActivity.class).setup().get().findViewById(R.id.signOut));
        refresh();
        assertEquals(List.of("error 400006 please sign in again"), calls);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        LoginActivity screen = login();
        screen.phoneInput.editText.setText("13800000002");
        click(screen.smsCodeInput.getCodeButton);
        assertTrue(await(() -> server.lastCode("86-13800000002") != null && !screen.loadingDialog.isShowing()));
        // Whatever code the server sent, a different six-digit value is typed: 111111 if the sent
        // code happens to be 000000, and 000000 otherwise.
        screen.smsCodeInput.editText.setText("000000".equals(server.lastCode("86-13800000002")) ? "111111" : "000000");
        click(screen.findViewById(R.id.login));
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void countryPickerSearchesAndSetsTheCode() throws Exception {
        LoginActivity screen = login();
        click(screen.phoneInput.ccView);
        // Searching "ind" leaves one group holding India, then Indonesia. Flat position 1 is the
        // first child under that group header, so the click picks India.
        CountrySelectActivity picker = open(screen, CountrySelectActivity.class);
        ((EditText) picker.findViewById(R.id.search_view)).setText("ind");
        assertEquals(1, picker.adapter.countries.size());
        assertEquals("India", picker.adapter.countries.get(0).countries.get(0).name);
        assertEquals("Indonesia", picker.adapter.countries.get(0).countries.get(1).name);
        ExpandableListView list = picker.findViewById(R.id.countryListView);
        list.performItemClick(null, 1, 0);
        back(picker, screen);
        assertEquals("+91", screen.phoneInput.ccView.getText().toString());
        screen.phoneInput.editText.setText("9876543210");
        // getPhone joins the code, without its plus sign, to the number with a dash. That gives
        // the same 91-9876543210 form the server keys accounts by.
        assertEquals("91-9876543210", screen.getPhone());
    }

    @Test
    public void userNameSignInWithoutPhoneBindsOneFirst() throws Exception {
        // bob has only an e-mail, so a user-name sign-in must first detour through binding a phone
        // before it counts as signed in.
        register(server, "bob@example.com", 2);
        LoginActivity screen = login();
        signInByPassword(screen, R.id.accountTab, screen.accountInput.editText, "user10000001");
        // Once the password is accepted, the login screen starts the bind screen for result. That
        // screen hides the e-mail input and keeps next disabled until a phone is typed.
        assertTrue(await(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivityForResult() != null));
        BindingInfoActivity bind = open(screen, BindingInfoActivity.class);
        assertEquals(View.GONE, bind.emailInput.getVisibility());
        assertFalse(bind.findViewById(R.id.next).isEnabled());
        bind.phoneInput.editText.setText("13800000009");
        click(bind.findViewById(R.id.next));
        assertTrue(await(() -> org.robolectric.Shadows.shadowOf(bind).peekNextStartedActivityForResult() != null));
        BindingVerifyCodeActivity verify = open(bind, BindingVerifyCodeActivity.class);
        assertFalse(verify.findViewById(R.id.next).isEnabled());
        assertTrue(await(() -> server.lastCode("86-13800000009") != null));
        verify.smsCodeInput.editText.setText(server.lastCode("86-13800000009"));
        click(verify.findViewById(R.id.next));
        assertTrue(await(verify::isFinishing));
        // Results are passed back innermost first, verify to bind to login, so the login screen
        // finishes only after the phone is bound.
        back(verify, bind);
        back(bind, screen);
        assertSignedIn(screen);
    }
}
