/*
 * Robolectric tests of the address book reached from PersonInfoActivity: the list
 * (MyAddressActivity), the form (EditAddressActivity) and the country picker
 * (CountrySelectActivity). Each screen is built by hand from the intent the previous one started
 * for a result, and results are handed back with receiveResult. addresses() sets p and list, which
 * later pass the list's result back to the profile. The tests add a full address with a picked
 * contact, label and default switch, stop adding at five, edit, copy and delete a row, and check
 * that an incomplete form is not sent.
 */
package com.transsion.xuanniao.account.center;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.transsion.xuanniao.account.ContactsApp;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.center.view.MyAddressAdapter;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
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

import java.time.Duration;

/** The address list and form, opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends SignedInTest {
    /**
     * Set by addresses(), which each test calls first.
     */
    private PersonInfoActivity p;
    /**
     * The intent the profile started for the list, reused to hand the list's result back to p.
     */
    private IntentForResult list;

    private MyAddressActivity addresses() throws Exception {
        p = profile();
        p.findViewById(R.id.addressL).performClick();
        list = shadowOf(p).getNextStartedActivityForResult();
        MyAddressActivity m = Robolectric.buildActivity(MyAddressActivity.class, list.intent).setup().get();
        // A freshly signed-in account starts with no addresses, so the empty layout shows.
        assertEquals(View.VISIBLE, m.findViewById(R.id.emptyL).getVisibility());
        return m;
    }

    private static EditAddressActivity form(Activity from, int button) {
        later();
        from.findViewById(button).performClick();
        // getNextStartedActivityForResult removes the intent it returns, so each click is paired
        // with exactly one screen built from it.
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(EditAddressActivity.class, next.intent).setup().get();
    }

    /** Picks the country in the picker that the view opens (codes hidden or shown). */
    private static void country(Activity a, View opener, boolean notShowCode) {
        later();
        opener.performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The region picker is opened with notShowCode true and the phone-code picker with it
        // false or absent, which this check tells apart.
        assertEquals(notShowCode, pick.intent.getBooleanExtra("notShowCode", false));
        // Typing "Kenya" filters the list, and the click takes the first row, so this relies on
        // the filter leaving Kenya first; the picker's result is then handed back to a.
        CountrySelectActivity c = Robolectric.buildActivity(CountrySelectActivity.class, pick.intent).setup().get();
        ((EditText) c.findViewById(R.id.search_view)).setText("Kenya");
        ((ListView) c.findViewById(R.id.countryListView)).performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    private static void type(Activity a, int input, String text) {
        View v = a.findViewById(input);
        // The contact field is a ContactInput and the other fields are TextInput; any other view
        // would fail the cast.
        if (v instanceof ContactInput) {
            ((ContactInput) v).setText(text);
        } else {
            ((TextInput) v).setText(text);
        }
    }

    /** Saves the form and waits until the list has reloaded with n rows. */
    private static void save(MyAddressActivity m, EditAddressActivity e, int n) throws Exception {
        shadowOf(e).clickMenuItem(R.id.save);
        Wait.until(e::isFinishing);
        ListView rows = m.findViewById(R.id.addressListView);
        // before holds the adapter's current list object, or null before the first load, so the
        // identity check below sees a reload even when an edit leaves the row count unchanged.
        Object before = rows.getAdapter() == null ? null : ((MyAddressAdapter) rows.getAdapter()).getAddresses();
        // The form's result intent is not passed; the result code alone makes the list reload.
        shadowOf(m).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), null);
        Wait.until(() -> rows.getAdapter() != null && ((MyAddressAdapter) rows.getAdapter()).getAddresses() != before);
        // until times out silently, so this count is the check that the reload happened.
        assertEquals(n, rows.getAdapter().getCount());
    }

    private static String row(MyAddressActivity m, int i, int field) {
        ListView rows = m.findViewById(R.id.addressListView);
        // A fresh row view is built with no recycled view so its text reflects the current data.
        return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(field)).getText().toString();
    }

    private static void quickAdd(MyAddressActivity m, String name, int n) throws Exception {
        EditAddressActivity e = form(m, R.id.addAddress);
        type(e, R.id.contactInput, name);
        type(e, R.id.phoneInput, "712345678");
        country(e, e.findViewById(R.id.regionL), true);
        // Contact, phone and region are the fields the validation test marks as required, so this
        // is the least the form saves.
        save(m, e, n);
    }

    @Test
    public void anAddressAddedInTheFormIsListedAndSummedUpInTheProfile() throws Exception {
        MyAddressActivity m = addresses();
        EditAddressActivity e = form(m, R.id.addAddress);
        ContactsApp.install("Ada King", "(0712) 345-678", "ada@example.com");
        e.findViewById(R.id.contactInput).findViewById(R.id.logo).performClick();
        IntentForResult picked = shadowOf(e).getNextStartedActivityForResult();
        // PICKED is handed back as the contact picker's result, filling name and phone.
        shadowOf(e).receiveResult(picked.intent, Activity.RESULT_OK,
                new Intent().setData(ContactsApp.PICKED));
        assertEquals("Ada King", ((ContactInput) e.findViewById(R.id.contactInput)).getText());
        // The picked number "(0712) 345-678" keeps only its digits, giving "0712345678".
        assertEquals("0712345678", ((TextInput) e.findViewById(R.id.phoneInput)).getText());
        TextInput phone = e.findViewById(R.id.phoneInput);
        // The phone's country-code opener is the first child of the edit field's parent, and it
        // passes notShowCode false.
        country(e, ((ViewGroup) phone.getEdit().getParent()).getChildAt(0), false);
        country(e, e.findViewById(R.id.regionL), true);
        assertEquals("Kenya", text(e, R.id.region));
        type(e, R.id.provinceInput, "Nairobi");
        type(e, R.id.addressDetailInput, "12 Moi Avenue");
        later();
        e.findViewById(R.id.labelL).performClick();
        // Idling 200 ms lets the label popup appear; picking its item 1 sets the label to
        // xn_label_list_2, checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertEquals(e.getString(R.string.xn_label_list_2), text(e, R.id.label));
        ((Switch) e.findViewById(R.id.defaultSwitch)).setChecked(true);
        save(m, e, 1);

        assertEquals(m.getString(R.string.xn_save_success), ShadowToast.getTextOfLatestToast());
        // The default switch and the "Home" label show as tags after the name.
        assertEquals("Ada King [  Default  ][  Home  ]", row(m, 0, R.id.fullName));
        // The number carries Kenya's +254 code and is masked; the message shows the actual text if
        // it fails.
        assertTrue(row(m, 0, R.id.phone), row(m, 0, R.id.phone).contains("+254 071****5678"));
        assertEquals("Kenya Nairobi 12 Moi Avenue", row(m, 0, R.id.address));
        m.onBackPressed();
        // Handing the list's result to the profile updates its summary to the default address's
        // label.
        shadowOf(p).receiveResult(list.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(p.getString(R.string.xn_address_default) + ":Home", text(p, R.id.address));
    }

    @Test
    public void theAddButtonIsOffAtFiveAddresses() throws Exception {
        MyAddressActivity m = addresses();
        // The button is checked before each add, so it is on for all five and off only after the
        // fifth.
        for (int i = 1; i <= 5; i++) {
            assertTrue(m.findViewById(R.id.addAddress).isEnabled());
            quickAdd(m, "Name " + i, i);
        }
        assertFalse(m.findViewById(R.id.addAddress).isEnabled());
        m.onBackPressed();
        shadowOf(p).receiveResult(list.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(p.getString(R.string.xn_address_num, 5), text(p, R.id.address));
        later();
        p.findViewById(R.id.addressL).performClick();
        // A newly opened list loads the five addresses and keeps the button off, so the limit
        // follows the saved count.
        MyAddressActivity again = follow(p, MyAddressActivity.class);
        assertEquals(5, ((ListView) again.findViewById(R.id.addressListView)).getAdapter().getCount());
        assertFalse(again.findViewById(R.id.addAddress).isEnabled());
    }

    @Test
    public void anAddressIsEditedAndRemovedAfterConfirming() throws Exception {
        MyAddressActivity m = addresses();
        quickAdd(m, "Ada King", 1);
        ListView rows = m.findViewById(R.id.addressListView);
        // The edit button belongs to a fresh row view whose click starts the form for that row.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit).performClick();
        IntentForResult edit = shadowOf(m).getNextStartedActivityForResult();
        EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, edit.intent).setup().get();
        assertEquals("Ada King", ((ContactInput) e.findViewById(R.id.contactInput)).getText());
        assertEquals("Kenya", text(e, R.id.region));
        type(e, R.id.addressDetailInput, "3 Kenyatta Road");
        // Saving an edit keeps one row; the detail change shows in the address line.
        save(m, e, 1);
        assertEquals("Kenya 3 Kenyatta Road", row(m, 0, R.id.address));

        // A long press on row 0 opens a dialog whose item 0 copies the address detail and item 1
        // asks to delete, confirmed with the positive button.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("3 Kenyatta Road", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        Wait.until(() -> m.findViewById(R.id.emptyL).getVisibility() == View.VISIBLE);
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aFormWithoutItsRequiredFieldsIsNotSent() throws Exception {
        MyAddressActivity m = addresses();
        EditAddressActivity untouched = form(m, R.id.addAddress);
        // An untouched form closes on Home at once, while an edited one asks xn_give_up_edit,
        // checked at the end.
        shadowOf(untouched).clickMenuItem(android.R.id.home);
        assertTrue(untouched.isFinishing());
        EditAddressActivity e = form(m, R.id.addAddress);
        shadowOf(e).clickMenuItem(R.id.save);
        // Saving an empty form shows the contact, phone and region errors.
        for (int error : new int[]{R.id.contactError, R.id.phoneError, R.id.regionError}) {
            assertEquals(View.VISIBLE, e.findViewById(error).getVisibility());
        }
        type(e, R.id.contactInput, "Ada King");
        type(e, R.id.phoneInput, "12");
        country(e, e.findViewById(R.id.regionL), true);
        shadowOf(e).clickMenuItem(R.id.save);
        // With phone "12" the form shows xn_phone_not_exist and no progress dialog appears, so
        // nothing is sent.
        assertEquals(e.getString(R.string.xn_phone_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        shadowOf(e).clickMenuItem(android.R.id.home);
        assertEquals(e.getString(R.string.xn_give_up_edit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
