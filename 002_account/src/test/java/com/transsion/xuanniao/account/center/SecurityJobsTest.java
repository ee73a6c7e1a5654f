/*
 * Robolectric tests walking the security centre's flows against a server: a signed-in account
 * opens the centre, each row goes first to VerifyPwdActivity, then to a manage screen and a bind
 * or change screen, and the finished screens' results are carried back up the chain by hand.
 * Outcomes are checked on the screens and, where it matters, on the server itself, by signing in
 * again or by reading contacts through EmergencyContactMode. Several tests recreate activities to
 * check that answers arriving during or after a rotation neither finish the screen nor lose the
 * returned change. The contacts helper turns the model's callback into a blocking call.
 */
package com.transsion.xuanniao.account.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.transsion.xuanniao.account.ContactsApp;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.ScreenTest;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.impl.EmergencyContactMode;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import stubkeystore.AndroidKeyStoreStandIn;

/** Issue 8's jobs: the security centre, phone, e-mail, emergency contact, third-party accounts, fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest extends ScreenTest {
    @Test
    public void securityCentreShowsAccountAndAsksPasswordFirst() throws Exception {
        signInWithPassword("86-13800000011");
        UserCenterActivity center = start(UserCenterActivity.class, new Intent(context, UserCenterActivity.class));
        click(center.findViewById(R.id.safeCenterL));
        SafeCenterActivity safe = open(shadowOf(center).getNextStartedActivityForResult());
        // The centre masks the phone with FormatUtil.markPhone and never shows the raw digits; the
        // unbound e-mail and contact rows show the unbind text.
        assertTrue(text(safe, R.id.phone).contains(FormatUtil.markPhone("86-13800000011")));
        assertFalse(text(safe, R.id.phone).contains("13800000011"));
        assertEquals(context.getString(R.string.xn_unbind), text(safe, R.id.email));
        assertEquals(context.getString(R.string.xn_unbind), text(safe, R.id.emergencyContact));
        assertEquals(context.getString(R.string.xn_pwd_change), text(safe, R.id.pwdLabel));
        assertFalse(((Switch) safe.findViewById(R.id.fingerprintSwitch)).isChecked());
        // Each pair is a row and the string resource id that VerifyPwdActivity must receive as its
        // operation extra, so each of the five rows asks for the password before its own screen.
        int[][] rows = {{R.id.phoneL, R.string.xn_bind_phone}, {R.id.emailL, R.string.xn_bind_email},
                {R.id.emergencyContactL, R.string.xn_add_to_account}, {R.id.pwdL, R.string.xn_pwd_change},
                {R.id.thirdL, R.string.xn_bind_third}};
        for (int[] row : rows) {
            click(safe.findViewById(row[0]));
            // getNextStartedActivity consumes the queued intent, so each pass of the loop reads
            // the one its own click started.
            Intent next = shadowOf(safe).getNextStartedActivity();
            assertEquals(VerifyPwdActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(row[1], next.getIntExtra("operation", 0));
        }
    }

    @Test
    public void bindAnotherPhone() throws Exception {
        // The account's xuanniaoId is kept so the final sign-in with the new number can prove that
        // the same account, not a new one, now owns it.
        String id = Wait.signIn(context, server, "86-13800000012").account.xuanniaoId;
        signInWithPassword("86-13800000012");
        SafeCenterActivity safe = safeCentre();
        ShadowActivity.IntentForResult toManage = verified(safe, R.id.phoneL);
        Activity manage = open(toManage);
        click(manage.findViewById(R.id.changeBtn));
        ShadowActivity.IntentForResult toBind = shadowOf(manage).getNextStartedActivityForResult();
        Activity bind = open(toBind);
        // The first child of the phone input's first child is the country-code part; clicking it
        // starts CountrySelectActivity.
        click(((ViewGroup) ((ViewGroup) bind.findViewById(R.id.phoneInput)).getChildAt(0)).getChildAt(0));
        ShadowActivity.IntentForResult toCountry = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(CountrySelectActivity.class.getName(), toCountry.intent.getComponent().getClassName());
        // Returning key_cc 44 switches the country code, so the typed 7700900012 is sent as
        // 44-7700900012.
        shadowOf(bind).receiveResult(toCountry.intent, Activity.RESULT_OK, new Intent().putExtra("key_cc", "44"));
        code(bind, R.id.phoneInput, "7700900012", "44-7700900012");
        click(bind.findViewById(R.id.bindBtn));
        Wait.until(bind::isFinishing);
        // The bind screen's answer is handed back to the manage screen, and later the manage
        // screen's answer to the centre, since each screen here was started on its own.
        back(manage, toBind, bind);
        assertTrue(text(manage, R.id.phone).contains("7700900012"));
        manage.onBackPressed();
        back(safe, toManage, manage);
        // The centre shows the new number through markPhone, applied to the full form
        // 44-7700900012.
        assertTrue(text(safe, R.id.phone).contains(FormatUtil.markPhone("44-7700900012")));
        assertEquals(id, Wait.signIn(context, server, "44-7700900012").account.xuanniaoId);
    }

    @Test
    public void bindEmailWithDomainSuggestion() throws Exception {
        signInWithPassword("86-13800000013");
        SafeCenterActivity safe = safeCentre();
        ShadowActivity.IntentForResult toManage = verified(safe, R.id.emailL);
        Activity manage = open(toManage);
        click(manage.findViewById(R.id.bindBtn));
        ShadowActivity.IntentForResult toBind = shadowOf(manage).getNextStartedActivityForResult();
        Activity bind = open(toBind);
        EmailInput input = bind.findViewById(R.id.emailInput);
        EditText edit = input.getEdit();
        edit.requestFocus();
        // Appending one character at a time lets the input react to each keystroke as typing
        // would; advancing the looper 300 ms gives the suggestion popup time to show.
        for (char c : "me@g".toCharArray()) {
            edit.append(String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(input.getEmailAssociation().isShowing());
        ListView list = input.getEmailAssociation().getContentView().findViewById(R.id.listView);
        // Picking suggestion 0 must keep the typed prefix me@g and complete a domain with a dot;
        // the exact domain is left open.
        list.performItemClick(null, 0, 0);
        String email = input.getText();
        assertTrue(email, email.startsWith("me@g") && email.contains("."));
        code(bind, R.id.emailInput, email, email);
        click(bind.findViewById(R.id.bindBtn));
        Wait.until(bind::isFinishing);
        back(manage, toBind, bind);
        manage.onBackPressed();
        back(safe, toManage, manage);
        assertTrue(text(safe, R.id.email).contains(FormatUtil.markEmail(email)));
    }

    /** The screen turns while the code is sent, then while a new captcha fails: each answer goes to no one. */
    @Test
    public void bindEmailWhileTheScreenTurns() throws Exception {
        Wait.signIn(context, server, "86-13800000014");
        ActivityController<BindingEmailActivity> screen = Robolectric.buildActivity(BindingEmailActivity.class).setup();
        setText(screen.get(), R.id.emailInput, "me@example.com");
        sendCode(screen.get());
        Wait.turnWhenAnswered(screen);
        System.setProperty("account.host", "http://127.0.0.1:1"); // no server there: the next captcha fails
        // Child 1 of the captcha input's first child is clicked to request a new captcha, which
        // fails; the screen turns again before that failure lands.
        click(((ViewGroup) ((ViewGroup) screen.get().findViewById(R.id.captchaCodeInput)).getChildAt(0)).getChildAt(1));
        Wait.turnWhenAnswered(screen);
        // Neither late answer may finish the recreated screen.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void addThenChangeEmergencyContact() throws Exception {
        signInWithPassword("86-13800000014");
        // The contact's phone is stored with a space and a dot; the bind screen must read it back
        // as the bare digits 13800000001.
        ContactsApp.install("Ann", "138 0000.0001", "ann@example.com");

        SafeCenterActivity safe = safeCentre();
        ShadowActivity.IntentForResult toManage = verified(safe, R.id.emergencyContactL);
        Activity manage = open(toManage);
        click(manage.findViewById(R.id.bindBtn));
        ShadowActivity.IntentForResult toBind = shadowOf(manage).getNextStartedActivityForResult();
        Activity bind = open(toBind);
        click(bind.findViewById(R.id.contactInput).findViewById(R.id.logo));
        ShadowActivity.IntentForResult toPick = shadowOf(bind).getNextStartedActivityForResult();
        // The contact icon starts ACTION_PICK; the picked entry's URI is returned by hand and
        // fills name, phone and e-mail.
        assertEquals(Intent.ACTION_PICK, toPick.intent.getAction());
        shadowOf(bind).receiveResult(toPick.intent, Activity.RESULT_OK,
                new Intent().setData(ContactsApp.PICKED));
        assertEquals("Ann", ((com.transsion.xuanniao.account.comm.widget.ContactInput) bind.findViewById(R.id.contactInput)).getText());
        assertEquals("13800000001", ((com.transsion.xuanniao.account.comm.widget.PhoneInput) bind.findViewById(R.id.phoneInput)).getText());
        assertEquals("ann@example.com", ((EmailInput) bind.findViewById(R.id.emailInput)).getText());
        click(bind.findViewById(R.id.bindBtn));
        Wait.until(bind::isFinishing);
        back(manage, toBind, bind);
        assertEquals("Ann", text(manage, R.id.name));
        // changed at once: the one contact is replaced, and the centre shows the new number
        click(manage.findViewById(R.id.changeBtn));
        toBind = shadowOf(manage).getNextStartedActivityForResult();
        Activity first = open(toBind);
        // Only the phone changes here; the centre then shows it masked in full form,
        // 86-13800000002, so the country code is added.
        setText(first, R.id.phoneInput, "13800000002");
        click(first.findViewById(R.id.bindBtn));
        Wait.until(first::isFinishing);
        back(manage, toBind, first);
        manage.onBackPressed();
        back(safe, toManage, manage);
        assertTrue(text(safe, R.id.emergencyContact).contains(FormatUtil.markPhone("86-13800000002")));

        // A new centre is opened so the next change starts from freshly loaded data; the wait
        // skips the moment before the contact arrives.
        SafeCenterActivity again = safeCentre();
        Wait.until(() -> !text(again, R.id.emergencyContact).equals(context.getString(R.string.xn_unbind)));
        toManage = verified(again, R.id.emergencyContactL);
        manage = open(toManage);
        click(manage.findViewById(R.id.changeBtn));
        toBind = shadowOf(manage).getNextStartedActivityForResult();
        Activity change = open(toBind);
        // Only the name changes this time.
        setText(change, R.id.contactInput, "Bob");
        click(change.findViewById(R.id.bindBtn));
        Wait.until(change::isFinishing);
        back(manage, toBind, change);
        assertEquals("Bob", text(manage, R.id.name));

        SafeCenterActivity third = safeCentre();
        Wait.until(() -> !text(third, R.id.emergencyContact).equals(context.getString(R.string.xn_unbind)));
        // The contact the centre hands on to the verify screen carries all three fields: the name
        // from the last change, the phone from the first change and Ann's e-mail untouched, so
        // each change kept the other fields.
        EmergencyListRes.Emergency stored = (EmergencyListRes.Emergency) verified(third, R.id.emergencyContactL)
                .intent.getSerializableExtra("emergency");
        assertEquals("Bob", stored.userName);
        assertEquals("86-13800000002", stored.phone);
        assertEquals("ann@example.com", stored.email);
    }

    @Test
    public void aTurnedContactScreenStillReturnsTheChange() throws Exception {
        // No sign-in is needed: the screen only has to hold the contact returned to it. The result
        // arrives before recreate, and the back press on the new instance must still answer
        // RESULT_OK.
        ActivityController<ManageEmergencyContactActivity> manage = Robolectric.buildActivity(ManageEmergencyContactActivity.class).setup();
        click(manage.get().findViewById(R.id.bindBtn));
        EmergencyListRes.Emergency added = new EmergencyListRes.Emergency();
        added.userName = "Ann";
        shadowOf(manage.get()).receiveResult(shadowOf(manage.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("emergency", added));
        manage.recreate();
        manage.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(manage.get()).getResultCode());
    }

    @Test
    public void aContactRemovedElsewhereIsGoneWhenTheTurnedCentreReloads() throws Exception {
        Wait.signIn(context, server, "86-13800000016");
        AddContactReq req = new AddContactReq();
        req.userName = "Ann";
        req.phone = "86-13800000001";
        // The contact is added and read back through the model directly, outside any screen, to
        // learn its id.
        contacts((mode, cb) -> mode.addContact(context, req, cb));
        String id = contacts((mode, cb) -> mode.getContacts(context, cb)).contacts.get(0).id;
        ActivityController<SafeCenterActivity> safe = Robolectric.buildActivity(SafeCenterActivity.class,
                new Intent(context, SafeCenterActivity.class).putExtra("account", TeeManager.instance().getAccountInfo(context))).setup();
        // Text appears once the first contact load is done; only then is the contact removed
        // behind the centre's back.
        Wait.until(() -> text(safe.get(), R.id.emergencyContact).length() > 0);
        contacts((mode, cb) -> mode.removeContact(context, id, cb));
        safe.recreate();
        // After recreate the centre must reload and show the unbind text instead of the stale
        // contact.
        Wait.until(() -> text(safe.get(), R.id.emergencyContact).length() > 0);
        assertEquals(context.getString(R.string.xn_unbind), text(safe.get(), R.id.emergencyContact));
    }

    /** Sends an emergency-contact request through the app's model and waits for the answer. */
    private EmergencyListRes contacts(BiConsumer<EmergencyContactMode, NetCallBack<EmergencyListRes>> send) throws Exception {
        // The callback may run on another thread; the AtomicReference carries the answer to the
        // waiting test.
        AtomicReference<EmergencyListRes> out = new AtomicReference<>();
        send.accept(new EmergencyContactMode(), new NetCallBack<EmergencyListRes>(context, EmergencyListRes.class) {
            @Override
            public void onSuccess(int code, EmergencyListRes result, String tag) {
                // A null body becomes an empty EmergencyListRes so out is still set and the wait
                // below ends, for example for a removal that returns no list.
                out.set(result == null ? new EmergencyListRes() : result);
            }

            @Override
            public void onRetry() {
            }
        });
        // Only onSuccess sets out; onRetry leaves it null.
        Wait.until(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void bindAndUnbindThirdPartyAccounts() throws Exception {
        signInWithPassword("86-13800000015");
        SafeCenterActivity safe = safeCentre();
        Activity third = open(verified(safe, R.id.thirdL));
        // Both statuses are empty until the bindings have loaded.
        Wait.until(() -> text(third, R.id.googleStatus).length() > 0);
        assertEquals(context.getString(R.string.xn_unbind), text(third, R.id.googleStatus));
        assertEquals(context.getString(R.string.xn_unbind), text(third, R.id.facebookStatus));

        click(third.findViewById(R.id.googleL));
        // Each tap asks for confirmation; the positive button then starts the provider sign-in for
        // a result, whose token is returned by hand.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult google = shadowOf(third).getNextStartedActivityForResult();
        shadowOf(third).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("id_token", "google-15"));
        Wait.until(() -> !text(third, R.id.googleStatus).equals(context.getString(R.string.xn_unbind)));
        // The bound text must start with xn_bound_to formatted with an empty name and trimmed,
        // which is its fixed prefix.
        assertTrue(text(third, R.id.googleStatus).startsWith(context.getString(R.string.xn_bound_to, "").trim()));

        click(third.findViewById(R.id.facebookL));
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult facebook = shadowOf(third).getNextStartedActivityForResult();
        shadowOf(third).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "facebook-15"));
        Wait.until(() -> !text(third, R.id.facebookStatus).equals(context.getString(R.string.xn_unbind)));

        // Tapping the bound Google row and confirming unbinds it, while Facebook stays bound.
        click(third.findViewById(R.id.googleL));
        press(DialogInterface.BUTTON_POSITIVE);
        Wait.until(() -> text(third, R.id.googleStatus).equals(context.getString(R.string.xn_unbind)));
        assertEquals(context.getString(R.string.xn_unbind), text(third, R.id.googleStatus));
        third.onBackPressed();
        // Leaving reports RESULT_OK to the centre after the changes.
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
    }

    @Test
    public void fingerprintSwitchOnAndOff() throws Exception {
        AndroidKeyStoreStandIn.install();
        signInWithPassword("86-13800000016");
        ShadowFingerprintManager fingers = Shadow.extract(context.getSystemService(FingerprintManager.class));
        // With enrolled fingerprints, the switch row goes through password verification and then a
        // fingerprint prompt that the shadow lets succeed.
        fingers.setHasEnrolledFingerprints(true);
        SafeCenterActivity safe = safeCentre();
        Switch on = safe.findViewById(R.id.fingerprintSwitch);
        verified(safe, R.id.fingerprintL);
        fingers.authenticationSucceeds();
        Wait.until(on::isChecked);
        assertTrue(on.isChecked());
        // Turning the switch on stores a fingerprint record in TeeManager.
        assertFalse(TeeManager.instance().getFingerprint(context).isEmpty());

        SafeCenterActivity later = safeCentre();
        Switch off = later.findViewById(R.id.fingerprintSwitch);
        // A new centre reads the stored state, so its switch starts checked.
        assertTrue(off.isChecked());
        // Turning off asks for confirmation, then for the password, then for the fingerprint
        // again; the verify screen's result code is forwarded with no data.
        click(later.findViewById(R.id.fingerprintL));
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult toVerify = shadowOf(later).getNextStartedActivityForResult();
        Activity verify = start(VerifyPwdActivity.class, toVerify.intent);
        setText(verify, R.id.passwordInput, "abc12345");
        click(verify.findViewById(R.id.next));
        Wait.until(verify::isFinishing);
        shadowOf(later).receiveResult(toVerify.intent, shadowOf(verify).getResultCode(), null);
        fingers.authenticationSucceeds();
        Wait.until(() -> !off.isChecked());
        assertFalse(off.isChecked());
        // Turning off clears the stored fingerprint record.
        assertTrue(TeeManager.instance().getFingerprint(context).isEmpty());
    }
}
