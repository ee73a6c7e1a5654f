/*
 * Robolectric tests of the profile screen reached from the user centre: each test opens it through
 * profile(), taps a row, fills the dialog that row opens and presses its positive button, then
 * reads the row's text back. The helpers chain together: tap returns the newest alert dialog, edit
 * and birthday fill and confirm it, changeUserName walks the id dialog into the password dialog,
 * and rule and ruleColour read one line of the id format list. Results from other activities, such
 * as the country picker, are fed back by hand with receiveResult, and asynchronous updates are
 * awaited with Wait.until.
 */
package com.transsion.xuanniao.account.center;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.TextInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The profile opened from the user centre (the account has a password): its edits and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest extends SignedInTest {

    /**
     * Returns whatever alert dialog is newest after the click, so callers rely on the row opening
     * one.
     */
    private static AlertDialog tap(Activity a, int row) {
        later();
        a.findViewById(row).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The row's dialog: its field gets the value, confirm; then the row shows it. */
    private static void edit(PersonInfoActivity p, int row, int field, String value, int shown) throws Exception {
        AlertDialog d = tap(p, row);
        View f = d.findViewById(field);
        // Dialog fields are either the app's TextInput widget or a plain EditText; the check picks
        // the setter that fits, and any other view type would fail the cast.
        if (f instanceof TextInput) {
            ((TextInput) f).setText(value);
        } else {
            ((EditText) f).setText(value);
        }
        press(d, BUTTON_POSITIVE);
        // The row may update only after the edit is answered, so the shown text is awaited before
        // it is asserted.
        Wait.until(() -> value.equals(text(p, shown)));
        assertEquals(value, text(p, shown));
    }

    private static void birthday(PersonInfoActivity p, LocalDate date) {
        AlertDialog d = tap(p, R.id.birthdayL);
        ((DatePicker) shadowOf(d).getView()).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        press(d, BUTTON_POSITIVE);
    }

    /** Types the id and the password into the two dialogs; returns the id dialog. */
    private static AlertDialog changeUserName(PersonInfoActivity p, AlertDialog idDialog, String id) throws Exception {
        ((TextInput) idDialog.findViewById(R.id.accountIdInput)).setText(id);
        press(idDialog, BUTTON_POSITIVE);
        // Confirming the id opens a second dialog for the password; while it shows, the activity
        // window must carry FLAG_SECURE.
        AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no screenshots of the password", (p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ((PasswordInput) pwd.findViewById(R.id.passwordInput)).getEdit().setText("secret1");
        press(pwd, BUTTON_POSITIVE);
        // Ends either when the id dialog is still up (the id was refused) or when the row shows
        // the new id; callers tell the two cases apart by isShowing.
        Wait.until(() -> idDialog.isShowing() || id.equals(text(p, R.id.username)));
        return idDialog;
    }

    private static TextView rule(AlertDialog idDialog, int rule) {
        // A fresh row view is built from the format list's adapter with no recycled view, so the
        // TextView reflects the rules' state at the moment of the call.
        ListView rules = idDialog.findViewById(R.id.formatView).findViewById(R.id.listView);
        return rules.getAdapter().getView(rule, null, rules).findViewById(R.id.format);
    }

    private static int ruleColour(AlertDialog idDialog, int rule) {
        return rule(idDialog, rule).getCurrentTextColor();
    }

    @Test
    public void eachEditIsSentAndShownAlsoAfterReopening() throws Exception {
        PersonInfoActivity p = profile();
        edit(p, R.id.nicknameL, R.id.nickNameInput, "Ada", R.id.nickName);
        edit(p, R.id.fullNameL, R.id.fullNameEdit, "Ada King", R.id.fullName);
        edit(p, R.id.signatureL, R.id.signatureEdit, "Numbers first", R.id.signature);
        // Item 1 of the gender list is expected to read as female, which is checked at the end.
        AlertDialog gender = tap(p, R.id.genderL);
        shadowOf(gender).clickOnItem(1);
        press(gender, BUTTON_POSITIVE);
        birthday(p, LocalDate.of(1990, 5, 17));
        // The region row starts the country picker for a result and asks it, through notShowCode,
        // to hide dialling codes.
        p.findViewById(R.id.regionL).performClick();
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("notShowCode", false));
        CountrySelectActivity countries = Robolectric.buildActivity(CountrySelectActivity.class, pick.intent).setup().get();
        ((EditText) countries.findViewById(R.id.search_view)).setText("Kenya");
        ListView list = countries.findViewById(R.id.countryListView);
        list.performItemClick(null, 0, 0);
        shadowOf(p).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        Wait.until(() -> "Kenya".equals(text(p, R.id.region)));
        assertEquals("1990-05-17", text(p, R.id.birthday));
        assertEquals(p.getString(R.string.xn_female), text(p, R.id.gender));

        // reopened with what the server holds
        TeeManager.instance().saveAccountInfo(app, null);
        // Null is saved as the local account info before the centre is rebuilt, so the checks
        // below must be met by what the app loads anew.
        centre = open();
        centre.findViewById(R.id.infoL).performClick();
        // Once the centre has queued a started activity, follow can build the profile from it.
        Wait.until(() -> shadowOf(centre).peekNextStartedActivity() != null);
        assertEquals("Ada", text(centre, R.id.nickName));
        PersonInfoActivity again = follow(centre, PersonInfoActivity.class);
        String[] shown = {text(again, R.id.nickName), text(again, R.id.fullName), text(again, R.id.signature),
                text(again, R.id.gender), text(again, R.id.birthday), text(again, R.id.region), text(again, R.id.address)};
        // The address was never edited, so it shows the not-filled-in text; these literals assume
        // English resources.
        assertEquals("[Ada, Ada King, Numbers first, Female, 1990-05-17, Kenya, Not filled in]", java.util.Arrays.toString(shown));
    }

    @Test
    public void aTakenUserNameIsMarkedRedAndAFreeOneIsKept() throws Exception {
        // Another account is signed in first only to learn its user name; signing in again as
        // PHONE makes that name belong to someone else.
        String taken = Wait.signIn(app, server, "86-13900000000").account.username;
        login = Wait.signIn(app, server, PHONE);
        PersonInfoActivity p = profile();
        AlertDialog id = changeUserName(p, tap(p, R.id.usernameL), taken);
        assertTrue(id.isShowing());
        // A taken id reddens rule 0, whose text ends with the first format-list string, leaves
        // rule 1 alone, disables confirm and keeps the old user name on the row.
        assertEquals(p.getColor(R.color.xn_error_text), ruleColour(id, 0));
        assertTrue(rule(id, 0).getText().toString().endsWith(p.getString(R.string.xn_account_id_format_list_1)));
        assertNotEquals(p.getColor(R.color.xn_error_text), ruleColour(id, 1));
        assertFalse(id.getButton(BUTTON_POSITIVE).isEnabled());
        assertEquals(login.account.username, text(p, R.id.username));

        // The same open dialog takes a free id; once it is accepted, tapping the row again only
        // toasts that the user name cannot be modified, so the id can be changed once.
        changeUserName(p, id, "ada_king");
        assertEquals("ada_king", text(p, R.id.username));
        tap(p, R.id.usernameL);
        assertEquals(p.getString(R.string.xn_cannot_modify), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBirthdayTheServerRefusesShowsItsError() throws Exception {
        PersonInfoActivity p = profile();
        birthday(p, LocalDate.now()); // the picker ends with this year, so "today" is the one date it always offers that the server refuses
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(p.getString(R.string.xn_birthday_error), ShadowToast.getTextOfLatestToast());
        // A refused birthday leaves the row at its not-filled-in text.
        assertEquals(p.getString(R.string.xn_not_filled_in), text(p, R.id.birthday));
    }

    @Test
    public void aPictureChosenInTheProfileIsShownThereAndInTheCentre() throws Exception {
        PersonInfoActivity p = profile();
        ImageView portrait = p.findViewById(R.id.portrait);
        Object before = portrait.getDrawable();
        // Camera permission is granted up front so the portrait tap is not held by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        p.findViewById(R.id.portrait).performClick();
        String url = pickPicture(p);
        assertNotEquals(before, portrait.getDrawable());
        // The picked picture's URL is stored in the TeeManager account info as well as drawn.
        assertEquals(url, TeeManager.instance().getAccountInfo(app).avatarUrl);
        Object inCentre = ((ImageView) centre.findViewById(R.id.portrait)).getDrawable();
        // Even a cancelled result from the profile makes the centre redraw its portrait, so the
        // centre's refresh does not depend on RESULT_OK here.
        shadowOf(centre).receiveResult(p.getIntent(), Activity.RESULT_CANCELED, null);
        assertNotEquals(inCentre, ((ImageView) centre.findViewById(R.id.portrait)).getDrawable());
    }

    @Test
    public void theUserNameRulesShowWhichOneFails() throws Exception {
        PersonInfoActivity p = profile();
        AlertDialog id = tap(p, R.id.usernameL);
        // Each id is paired with the rule index at the same position: "ab" must redden rule 1,
        // "1abcdef" rule 2, "ab-cdef" rule 3 and "abcdef_" rule 4; the id is the assert message,
        // so a failure names it.
        String[] ids = {"ab", "1abcdef", "ab-cdef", "abcdef_"};
        int[] rules = {1, 2, 3, 4};
        for (int i = 0; i < ids.length; i++) {
            ((TextInput) id.findViewById(R.id.accountIdInput)).setText(ids[i]);
            assertEquals(ids[i], p.getColor(R.color.xn_error_text), ruleColour(id, rules[i]));
            assertFalse(id.getButton(BUTTON_POSITIVE).isEnabled());
        }
        ((TextInput) id.findViewById(R.id.accountIdInput)).setText("abcdef");
        assertNotEquals(p.getColor(R.color.xn_error_text), ruleColour(id, 1));
        assertTrue(id.getButton(BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void dialogsSendOnlyAChangeAndNoEmptyNickname() throws Exception {
        PersonInfoActivity p = profile();
        AlertDialog gender = tap(p, R.id.genderL);
        // Confirming the gender dialog unchanged opens no further dialog, so the gender dialog
        // stays the newest one.
        press(gender, BUTTON_POSITIVE);
        assertSame(gender, ShadowDialog.getLatestDialog());
        AlertDialog nickname = tap(p, R.id.nicknameL);
        ((TextInput) nickname.findViewById(R.id.nickNameInput)).setText("");
        assertFalse(nickname.getButton(BUTTON_POSITIVE).isEnabled());
    }
}
