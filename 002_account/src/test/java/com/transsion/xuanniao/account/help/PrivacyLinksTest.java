/*
 * Checks that the agreement links in the login screen's text and in the privacy-update prompt
 * start a screen with the right title resource and agreement URL. Links are fired by position with
 * tapLink from the intro test. The login test first stores the intro as read in the client prefs.
 * The prompt test signs in on the local server and saves a cloud config whose privacyVersion is 2
 * before building the user centre, then takes the prompt as the latest dialog shown. The prompt's
 * tips link must start the help centre instead.
 */
package com.transsion.xuanniao.account.help;

import static com.transsion.xuanniao.account.help.QuickUnderstandActivityTest.tapLink;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountServer;

/** The agreement links of the login screen and of the privacy-update prompt open the web page. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyLinksTest {
    private AccountServer server;

    @Before
    public void setUp() {
        // A fresh server per test means a sign-in from one test is not served to the next.
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void assertOpens(Activity from, int title, String url) {
        // Consumes the intent, so each assertOpens checks the screen started by the latest tap
        // only.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The title extra is a string resource id, compared as an int; 0 comes back when the extra
        // is missing, so a missing title fails the match.
        assertEquals(title, intent.getIntExtra("title", 0));
        assertEquals(url, intent.getStringExtra("url"));
    }

    @Test
    public void loginScreenAgreementLinks() {
        ClientPrefs prefs = ClientPrefs.get(RuntimeEnvironment.getApplication());
        prefs.setReadQuick(true);
        // The setter alone is not enough: save stores the flag before the login screen reads the
        // prefs during setup.
        prefs.save();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreement = login.findViewById(R.id.agreement);
        // Link 0 is the user agreement and link 1 the privacy policy, because tapLink counts links
        // from the start of the text.
        tapLink(agreement, 0);
        assertOpens(login, R.string.xn_user_agreement, "https://agreements.example/legal-agreement/en/terms.html");
        tapLink(agreement, 1);
        assertOpens(login, R.string.xn_privacy_policy, "https://agreements.example/legal-agreement/en/policy.html");
    }

    @Test
    public void privacyUpdatePromptLinks() throws Exception {
        // The account signed in here lets the user centre open as signed in.
        Wait.signIn(RuntimeEnvironment.getApplication(), server, "86-13800000003");
        ClientPrefs prefs = ClientPrefs.get(RuntimeEnvironment.getApplication());
        // The timeStamp is the current time and the one entry sets privacyVersion to 2. It is
        // saved before the user centre is built, so setup already reads it.
        prefs.setCloudConfig("{\"timeStamp\":" + System.currentTimeMillis()
                + ",\"cloudClientConfigs\":[{\"key\":\"privacyVersion\",\"value\":\"2\"}]}");
        prefs.save();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The prompt's views live in the dialog's own window, not the activity's content, so they
        // are looked up through the dialog.
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView detail = prompt.findViewById(R.id.updateDetail);
        tapLink(detail, 0);
        assertOpens(center, R.string.xn_user_agreement, "https://agreements.example/legal-agreement/en/terms.html");
        tapLink(detail, 1);
        assertOpens(center, R.string.xn_privacy_policy, "https://agreements.example/legal-agreement/en/policy.html");
        // The first link of the tips text starts the help centre instead of a web page.
        tapLink(prompt.findViewById(R.id.tips), 0);
        assertEquals(HelpCenterActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
