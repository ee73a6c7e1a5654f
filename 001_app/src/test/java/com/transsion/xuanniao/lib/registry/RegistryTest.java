/*
 * Walks the sign-up flow that the login screen's signUp button begins. Step one takes a phone or
 * e-mail, step two the code the server sent, and step three the password and the terms links.
 * setUp builds an sdkLogin bridge with no callback and clicks signUp, so each test opens
 * RegistryStepOneActivity from the login screen. stepThree carries step one through to step three
 * and keeps step two in the field two, so a test can later pass results back along the whole
 * chain.
 */
package com.transsion.xuanniao.lib.registry;

import static com.transsion.xuanniao.lib.SdkHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.SdkHost;
import com.transsion.xuanniao.lib.api.BridgeActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepThreeActivity;
import com.transsion.xuanniao.lib.registry.view.RegistryStepTwoActivity;
import com.transsion.xuanniao.lib.user.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountServer;

/**
 * Sign-up from the login screen: account, code, password, then signed in at once.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistryTest {
    AccountServer server;
    BridgeActivity bridge;
    LoginActivity login;
    RegistryStepTwoActivity two;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer().start(0);
        // A null callback is enough, since these tests check screens and the server rather than
        // what the caller is told.
        SdkHost.start(server.baseUrl(), null);
        bridge = Robolectric.buildActivity(BridgeActivity.class, new Intent().putExtra("type", "sdkLogin")).setup().get();
        login = open(bridge, LoginActivity.class);
        click(login.findViewById(R.id.signUp));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits for any toast to appear, then returns its text. Tests reset ShadowToast between checks
     * so that an older toast is not read twice.
     */
    private String toast() throws Exception {
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    private RegistryStepThreeActivity stepThree(RegistryStepOneActivity one, String account) throws Exception {
        click(one.findViewById(R.id.next));
        // Each next click starts the following step only after the server replies, so the test
        // waits for the started intent before opening it.
        assertTrue(await(() -> shadowOf(one).peekNextStartedActivityForResult() != null));
        RegistryStepTwoActivity two = open(one, RegistryStepTwoActivity.class);
        // Step two requests the code on its own. next stays disabled until the received code is
        // typed, then becomes enabled.
        assertTrue(await(() -> server.lastCode(account) != null && !two.loadingDialog.isShowing()));
        assertFalse(two.findViewById(R.id.next).isEnabled());
        two.smsCodeInput.editText.setText(server.lastCode(account));
        assertTrue(two.findViewById(R.id.next).isEnabled());
        click(two.findViewById(R.id.next));
        assertTrue(await(() -> shadowOf(two).peekNextStartedActivityForResult() != null));
        RegistryStepThreeActivity three = open(two, RegistryStepThreeActivity.class);
        // Stored because signUpByPhoneThenSignedIn must hand three's result to two, and then two's
        // to one.
        this.two = two;
        return three;
    }

    @Test
    public void signUpByPhoneThenSignedIn() throws Exception {
        RegistryStepOneActivity one = open(login, RegistryStepOneActivity.class);
        one.phoneInput.editText.setText("13800000005");
        RegistryStepThreeActivity three = stepThree(one, "86-13800000005");
        three.passwordView.editText.setText("abc12345");
        three.confirmPasswordView.editText.setText("abc12345");
        click(three.findViewById(R.id.signUp));
        // A completed sign-up signs the user in at once. The results travel back down the chain,
        // the login screen closes, and the bridge closes after it.
        assertTrue(await(three::isFinishing));
        back(three, two);
        back(two, one);
        back(one, login);
        assertTrue(await(login::isFinishing));
        back(login, bridge);
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void signUpByEmailRefusesABadAddressAndAnExistingAccount() throws Exception {
        register(server, "amy@example.com", 2);
        RegistryStepOneActivity one = open(login, RegistryStepOneActivity.class);
        click(one.findViewById(R.id.switchBtn));
        assertEquals(View.VISIBLE, one.emailInput.getVisibility());
        one.emailInput.editText.setText("amy@example");
        click(one.findViewById(R.id.next));
        assertEquals("Invalid e-mail address", toast());
        ShadowToast.reset();
        one.emailInput.editText.setText("amy@example.com");
        click(one.findViewById(R.id.next));
        assertEquals("This account already exists", toast());
        assertNull(shadowOf(one).peekNextStartedActivityForResult());
        // An address on a multi-level domain is accepted, and next finally starts step two.
        one.emailInput.editText.setText("ben@mail.example.co.uk");
        click(one.findViewById(R.id.next));
        assertTrue(await(() -> shadowOf(one).peekNextStartedActivityForResult() != null));
    }

    @Test
    public void nextNeedsMoreThanSixDigits() throws Exception {
        RegistryStepOneActivity one = open(login, RegistryStepOneActivity.class);
        // Six digits keep next disabled and seven enable it, so the phone must be longer than six
        // digits.
        one.phoneInput.editText.setText("123456");
        assertFalse(one.findViewById(R.id.next).isEnabled());
        one.phoneInput.editText.setText("1234567");
        assertTrue(one.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void passwordsMustMatchAndFollowTheRule() throws Exception {
        RegistryStepOneActivity one = open(login, RegistryStepOneActivity.class);
        one.phoneInput.editText.setText("13800000006");
        RegistryStepThreeActivity three = stepThree(one, "86-13800000006");
        // abc1234 is seven characters, one short of eight, so signUp stays disabled. Mismatched
        // pairs and letters-only passwords pass that gate but are refused on click with a toast.
        three.passwordView.editText.setText("abc1234");
        three.confirmPasswordView.editText.setText("abc1234");
        assertFalse(three.findViewById(R.id.signUp).isEnabled());
        three.passwordView.editText.setText("abc12345");
        three.confirmPasswordView.editText.setText("abc12346");
        click(three.findViewById(R.id.signUp));
        assertEquals("The passwords do not match", toast());
        ShadowToast.reset();
        three.passwordView.editText.setText("abcdefgh");
        three.confirmPasswordView.editText.setText("abcdefgh");
        click(three.findViewById(R.id.signUp));
        assertEquals("8 to 16 letters and digits, with both", toast());
        assertFalse(three.isFinishing());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        RegistryStepOneActivity one = open(login, RegistryStepOneActivity.class);
        one.phoneInput.editText.setText("13800000007");
        RegistryStepThreeActivity three = stepThree(one, "86-13800000007");
        // Each link starts WebViewActivity with a title extra and a url extra. Only the url's path
        // suffix is checked.
        click(three.findViewById(R.id.termService));
        Intent page = shadowOf(three).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Terms of service", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/policy/terms.html"));
        click(three.findViewById(R.id.privacyPolicy));
        page = shadowOf(three).getNextStartedActivity();
        assertEquals("Privacy policy", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/policy/privacy.html"));
    }
}
