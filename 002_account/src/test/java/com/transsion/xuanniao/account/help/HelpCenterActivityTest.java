/*
 * Drives the help screen under Robolectric against a local account server on a free port, whose
 * base URL is handed to the app through the account.host property before the screen is built. The
 * FAQ row's intent is opened as a web page through open, and the URL its WebView loaded is
 * checked; after the server stops, a second tap must still carry the same URL. The intro row's OK
 * button must finish the intro and, once its result is passed back, the help screen too. open and
 * findWebView are reused by the privacy tests.
 */
package com.transsion.xuanniao.account.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.webkit.WebView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {
    private AccountServer server;
    private HelpCenterActivity help;

    @Before
    public void setUp() {
        // Port 0 lets the server pick any free port. The property is set before the activity is
        // built, so the screen already sees this server's address when it starts.
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so no server is left holding its port.
        server.stop();
    }

    /** Opens the web page the intent names and gives it back with the URL its WebView loaded. */
    static WebViewActivity open(Intent intent) {
        // Fails with a clear message if the tap started a screen other than the web page, before
        // Robolectric tries to build it.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Takes the first child of the content frame as the WebView, so this holds only while the
     * page's layout has the WebView as its root; any other root makes the cast throw.
     */
    static WebView findWebView(Activity page) {
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void faqOpensTheServersPageAndASecondTapUsesTheKeptAnswer() throws Exception {
        help.findViewById(R.id.faqL).performClick();
        // The FAQ intent may only come after a server reply, so the test polls until one is queued
        // instead of reading it at once.
        Wait.until(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isFAQ", false));
        WebViewActivity page = open(intent);
        assertEquals("FAQ", page.getTitle().toString());
        // The expected URL is the server base plus the English FAQ path, because the default test
        // locale is English.
        assertEquals(server.baseUrl() + "/policy/en/faq.html", shadowOf(findWebView(page)).getLastLoadedUrl());

        // With the server stopped and the main looper idled for a second, the next tap cannot get
        // a fresh answer.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        help.findViewById(R.id.faqL).performClick();
        // The intent is read at once with no wait, so its URL has to come from the first answer
        // without a new request.
        assertEquals(server.baseUrl() + "/policy/en/faq.html", shadowOf(help).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void introOpensAndItsOkClosesHelpToo() {
        help.findViewById(R.id.quickUnderstandL).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        // The intro is told through the source extra that help opened it.
        assertEquals("HC", intent.getStringExtra("source"));
        QuickUnderstandActivity intro = Robolectric.buildActivity(QuickUnderstandActivity.class, intent).setup().get();
        intro.findViewById(R.id.login).performClick();
        assertTrue(intro.isFinishing());
        // Robolectric does not pass results between separately built activities, so the intro's
        // result code and intent are delivered to help by hand, under the request intent that
        // started the intro.
        shadowOf(help).receiveResult(intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        assertTrue(help.isFinishing());
    }
}
