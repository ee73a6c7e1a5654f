/*
 * Tests of the user centre that build on SignedInTest's setup, so every test starts with PHONE
 * signed in and the intro already read. Each test taps a row or control and then uses follow to
 * check the next activity the centre started, consuming Robolectric's queue of started activities
 * in order. The avatar tests use the base class's gallery helpers, and the privacy and log-out
 * tests both end in signOut. signOut walks clear-data, verification and the return to login, then
 * checks that the token and the provider's is_login flag were cleared.
 */
package com.transsion.xuanniao.account.center;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.PortraitPreviewActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;



/** The user centre after sign-in: its rows, the avatar, the privacy prompt and signing out. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SignedInTest {
    @Test
    public void showsTheUserNameAndTheRowsOpenTheirScreens() {
        // Every follow takes the next queued intent, so each one checks the screen opened by the
        // click just before it.
        UserCenterActivity a = open();
        // Both the nickname and the account id show the username returned by sign-in.
        assertEquals(login.account.username, text(a, R.id.nickName));
        assertEquals(login.account.username, text(a, R.id.accountId));
        a.findViewById(R.id.safeCenterL).performClick();
        follow(a, SafeCenterActivity.class);
        a.findViewById(R.id.privacyCenterL).performClick();
        follow(a, PrivacyCenterActivity.class);
        a.findViewById(R.id.helpCenterL).performClick();
        follow(a, HelpCenterActivity.class);
        a.findViewById(R.id.viewQuickUnderstand).performClick();
        follow(a, QuickUnderstandActivity.class);
    }

    @Test
    public void aPickedPictureBecomesTheAvatarInTheCentreAndTheProfile() throws Exception {
        // The profile row shows a set-password note when there is no password, so a password is
        // set here for the tap on infoL further down to open the profile directly.
        Wait.setPassword(app, "secret1");
        UserCenterActivity a = open();
        ImageView portrait = a.findViewById(R.id.portrait);
        Object before = portrait.getDrawable();
        // The camera permission is granted before the tap; pickPicture then picks the gallery item
        // in the avatar choice.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.portrait).performClick();
        // Returns the server base URL plus "/avatar/" plus the name of the single cached file.
        String url = pickPicture(a);
        assertNotEquals(before, portrait.getDrawable());
        // The new avatar is also stored in the AvatarManager cache under the URL returned by
        // pickPicture.
        assertTrue(AvatarManager.instance().getCache(a, url) != null);

        // Moves the looper on one second, so the second tap on the portrait is not treated as a
        // repeat of the first.
        later();
        // Once an avatar exists, a tap on the portrait opens the preview instead of the avatar
        // choice, and passes the avatar URL along.
        a.findViewById(R.id.portrait).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(url, preview.getStringExtra("url"));
        PortraitPreviewActivity p = Robolectric.buildActivity(PortraitPreviewActivity.class, preview).setup().get();
        assertTrue(((ImageView) p.findViewById(R.id.portrait)).getDrawable() != null);

        a.findViewById(R.id.infoL).performClick();
        PersonInfoActivity info = follow(a, PersonInfoActivity.class);
        // The profile shows the new avatar as well, not the original drawable.
        assertNotEquals(before, ((ImageView) info.findViewById(R.id.portrait)).getDrawable());
    }

    @Test
    public void aPictureStillOnItsWayWhenTheCentreTurnsIsDropped() throws Exception {
        // Built without calling open() and without a password, straight from the activity
        // controller.
        ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        c.get().findViewById(R.id.portrait).performClick();
        choosePicture(c.get());
        // Recreates the centre while the picked picture is still being handled.
        c.recreate();
        long end = System.currentTimeMillis() + 1000;
        // There is no assertion: the test passes if nothing throws during the second it waits
        // after the recreation.
        Wait.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void acceptingThePrivacyUpdateStoresItsVersion() throws Exception {
        // A privacy version of "2" on the server is what makes the centre show the update prompt.
        server.config("privacyVersion", "2");
        UserCenterActivity a = open();
        AlertDialog prompt = waitForPrivacyPrompt(a);
        press(prompt, BUTTON_POSITIVE);
        // Accepting the prompt stores the server's version in ClientPrefs.
        assertEquals("2", ClientPrefs.get(app).getPrivacyVersion());
    }

    @Test
    public void refusingThePrivacyUpdateSignsOut() throws Exception {
        server.config("privacyVersion", "2");
        UserCenterActivity a = open();
        // Refusing the prompt starts the same clear-data path that signOut expects.
        press(waitForPrivacyPrompt(a), BUTTON_NEGATIVE);
        signOut(a);
    }

    private AlertDialog waitForPrivacyPrompt(UserCenterActivity a) throws Exception {
        String title = a.getString(R.string.xn_privacy_update_title);
        // Waits for a dialog whose title is the privacy title; String.valueOf turns a missing
        // title into the text "null", which never matches.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void logOutFromTheOptionsPopup() throws Exception {
        UserCenterActivity a = open();
        // The options button is in the action bar's custom view, not in the activity's layout.
        a.getActionBar().getCustomView().findViewById(R.id.menu_action).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView options = popup.getContentView().findViewById(R.id.optionListView);
        // The first row of the popup must be the log-out option, because position 0 is the one
        // clicked.
        assertEquals(a.getString(R.string.xn_logout), ((TextView) options.getAdapter().getView(0, null, options)
                .findViewById(R.id.optionItem)).getText().toString());
        options.performItemClick(null, 0, 0);
        signOut(a);
        // another phone signs in on the login screen: the centre shows that account
        LoginRes other = Wait.signIn(app, server, "86-13800000001");
        // Delivering RESULT_OK from the login screen makes the centre show the account that is now
        // signed in.
        shadowOf(a).receiveResult(new Intent(a, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals(other.account.username, text(a, R.id.accountId));
    }

    /** The clear-data screen is open: no password, so the phone is verified (handed back as done), then signed out. */
    private void signOut(UserCenterActivity a) throws Exception {
        // The clear-data screen is started for a result, and that result is passed back to the
        // centre further down.
        IntentForResult clear = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ClearDataActivity.class.getName(), clear.intent.getComponent().getClassName());
        ClearDataActivity c = Robolectric.buildActivity(ClearDataActivity.class, clear.intent).setup().get();
        c.findViewById(R.id.next).performClick();
        // Confirms the dialog that the next button opened, which then starts account verification.
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        IntentForResult verify = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(VerifyAccountActivity.class.getName(), verify.intent.getComponent().getClassName());
        shadowOf(c).receiveResult(verify.intent, Activity.RESULT_OK, null);
        // Signing out completes asynchronously after verification, so the test waits for the
        // clear-data screen to finish.
        Wait.until(c::isFinishing);
        // Hands the clear-data result code back to the centre, as the system would on return.
        shadowOf(a).receiveResult(clear.intent, shadowOf(c).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Signing out leaves the stored token as an empty string.
        assertEquals("", TeeManager.instance().getToken(app));
        // The app's content provider reports the signed-out state through the is_login column of
        // its setting row.
        try (Cursor row = app.getContentResolver().query(Uri.parse("content://" + ProviderConfigs.AUTHORITY + "/setting"), null, null, null, null)) {
            row.moveToFirst();
            assertEquals("false", row.getString(row.getColumnIndexOrThrow("is_login")));
        }
    }

    @Test
    public void withoutAPasswordTheProfileAsksToSetOneFirst() {
        // SignedInTest does not set a password, so the profile row shows the set-password note
        // here.
        UserCenterActivity a = open();
        a.findViewById(R.id.infoL).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.xn_set_pwd_note_msg), shadowOf(note).getMessage().toString());
        press(note, BUTTON_POSITIVE);
        IntentForResult set = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SetPwdActivity.class.getName(), set.intent.getComponent().getClassName());
        // The set-password screen is only built, not filled in; the centre reacts to the RESULT_OK
        // delivered next.
        Robolectric.buildActivity(SetPwdActivity.class, set.intent).setup();
        shadowOf(a).receiveResult(set.intent, Activity.RESULT_OK, null);
        follow(a, PersonInfoActivity.class);
    }

    @Test
    public void theProfileRowFetchesTheAccountWhenNoneIsStored() throws Exception {
        Wait.setPassword(app, "secret1");
        // Clears the stored account info, so the tap has to fetch the account from the server.
        TeeManager.instance().saveAccountInfo(app, null);
        UserCenterActivity a = open();
        a.findViewById(R.id.infoL).performClick();
        // The fetch is asynchronous, so the test waits until the profile has been started.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(login.account.username, text(follow(a, PersonInfoActivity.class), R.id.username));
    }
}
