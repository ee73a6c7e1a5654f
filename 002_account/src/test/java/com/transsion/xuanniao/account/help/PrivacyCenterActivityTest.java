/*
 * Checks which page each row of the privacy centre opens. In English, the policy and agreement
 * rows load fixed agreement pages from a language map. In German, which the map lacks, they load
 * pages from the account server under /policy/de/. Each tap idles the main looper, clicks, waits
 * for a started intent and opens it with the help test's open. Another test turns the screen while
 * the server's answer is pending and expects no screen to be started, and the last test queries
 * the map directly with language-region tags.
 */
package com.transsion.xuanniao.account.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCenterActivityTest {
    private AccountServer server;
    private PrivacyCenterActivity privacy;

    @Before
    public void setUp() {
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        privacy = Robolectric.buildActivity(PrivacyCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idling for a second first lets work left over from setup or an earlier tap run, so the next
     * started intent belongs to this click.
     */
    private WebViewActivity tap(int row) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        privacy.findViewById(row).performClick();
        // The wait matters for languages served by the server, where the page only starts after
        // the reply arrives.
        Wait.until(() -> shadowOf(privacy).peekNextStartedActivity() != null);
        Intent intent = shadowOf(privacy).getNextStartedActivity();
        return HelpCenterActivityTest.open(intent);
    }

    @Test
    public void policyAndAgreementOpenTheBundledPagesOfTheLanguage() throws Exception {
        WebViewActivity page = tap(R.id.privacyPolicyL);
        assertEquals("Privacy Policy", page.getTitle().toString());
        assertEquals("https://agreements.example/legal-agreement/en/policy.html",
                shadowOf(HelpCenterActivityTest.findWebView(page)).getLastLoadedUrl());
        // Both rows are tapped on one screen; tap consumes each intent with
        // getNextStartedActivity, so the second read sees only the newer one.
        page = tap(R.id.userAgreementL);
        assertEquals("User Agreement", page.getTitle().toString());
        assertEquals("https://agreements.example/legal-agreement/en/terms.html",
                shadowOf(HelpCenterActivityTest.findWebView(page)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "de")
    public void aLanguageWithoutBundledPagesOpensTheServersPages() throws Exception {
        // Under the de qualifier the map has no entry, so both rows fall back to the server: the
        // agreement row to usage.html and the policy row to privacy.html.
        WebViewActivity page = tap(R.id.userAgreementL);
        assertEquals(server.baseUrl() + "/policy/de/usage.html", shadowOf(HelpCenterActivityTest.findWebView(page)).getLastLoadedUrl());
        page = tap(R.id.privacyPolicyL);
        assertEquals(server.baseUrl() + "/policy/de/privacy.html", shadowOf(HelpCenterActivityTest.findWebView(page)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "de")
    public void theServersAnswerAfterTheScreenTurnedGoesToNoOne() throws Exception {
        // The controller is kept, not just the activity, so the helper can drive the screen's
        // lifecycle while the reply is still pending.
        ActivityController<PrivacyCenterActivity> screen = Robolectric.buildActivity(PrivacyCenterActivity.class).setup();
        screen.get().findViewById(R.id.privacyPolicyL).performClick();
        Wait.turnWhenAnswered(screen);
        // screen.get() is read after the helper returns, so this checks the current activity and
        // finds no intent started by the late answer.
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    @Test
    public void theMapMatchesALanguageWithAnyRegionAndHasNothingForOthers() {
        // en-rGB gets the en page although its region differs, while pt-rBR has its own page and
        // pt-rAO gets nothing. For pt, then, the region decides.
        assertEquals("https://agreements.example/legal-agreement/en/policy.html", PrivacyAgreementMap.getPrivacyUrl("en-rGB"));
        assertEquals("https://agreements.example/legal-agreement/pt-rBR/terms.html", PrivacyAgreementMap.getAgreementUrl("pt-rBR"));
        // A missing entry comes back as the empty string, not null.
        assertEquals("", PrivacyAgreementMap.getPrivacyUrl("pt-rAO"));
        assertEquals("", PrivacyAgreementMap.getAgreementUrl("de"));
    }
}
