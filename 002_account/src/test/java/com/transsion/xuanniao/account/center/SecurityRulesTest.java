/*
 * Robolectric tests that drive the security centre, the binding screens and the emergency-contact
 * form against the test server that ScreenTest provides. Each test signs in its own phone number
 * and then checks which dialog, error text or next activity follows. The tests read the most
 * recently shown dialog, so every check has to come after the dialog it is meant to read.
 * Third-party binding goes through bindGoogle, which hands an id token back to the list screen in
 * place of the Google sign-in screen.
 */
package com.transsion.xuanniao.account.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.ScreenTest;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The branches of the security centre and the binding screens. */
@RunWith(RobolectricTestRunner.class)
public class SecurityRulesTest extends ScreenTest {
    /**
     * Reads the title of the dialog shown last, so it must be called only after the expected
     * dialog has appeared.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void withoutPasswordRowsAskToSetOne() throws Exception {
        // This account has no password, and a password-less account is the case this test covers.
        Wait.signIn(context, server, "86-13800000021");
        SafeCenterActivity safe = safeCentre();
        // Without a password, the password row shows the set-password label instead of a change
        // option.
        assertEquals(context.getString(R.string.xn_set_pwd), text(safe, R.id.pwdLabel));
        // The phone row is gated: with no password it opens the set-password note rather than the
        // phone screen.
        click(safe.findViewById(R.id.phoneL));
        assertEquals(context.getString(R.string.xn_set_pwd_note), dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SetPwdActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneUsedElsewhereOrWrongCodeIsRefused() throws Exception {
        // Registers 13800000022 to one account and then makes a second account current, so binding
        // that number to the second account must be refused.
        Wait.signIn(context, server, "86-13800000022");
        signInWithPassword("86-13800000023");
        Activity bind = start(BindingPhoneActivity.class, new Intent(context, BindingPhoneActivity.class));
        setText(bind, R.id.phoneInput, "13800000022");
        sendCode(bind);
        // The refusal comes back from the server asynchronously, so the test waits for any dialog
        // before reading its title.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.xn_cannot_bind), dialogTitle());

        // the captcha typed still stands after 400001: only the number changes
        setText(bind, R.id.phoneInput, "13900000023");
        // The outbox size is recorded before the tap, so the wait below ends only once a new code
        // has been sent.
        int sent = server.outbox().size();
        // The send-code control is the second child of the first child inside the SMS input, so
        // this lookup depends on that view nesting.
        click(((ViewGroup) ((ViewGroup) bind.findViewById(R.id.smsCodeInput)).getChildAt(0)).getChildAt(1));
        Wait.until(() -> server.outbox().size() > sent);
        // Types a code that cannot match the one sent: if 000000 was sent it types 111111,
        // otherwise 000000.
        setText(bind, R.id.smsCodeInput, "000000".equals(server.lastCode("86-13900000023")) ? "111111" : "000000");
        click(bind.findViewById(R.id.bindBtn));
        View error = bind.findViewById(R.id.errorView);
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.xn_code_error), text(bind, R.id.errorView));
        // A wrong code leaves the binding screen open so the user can try again.
        assertFalse(bind.isFinishing());
    }

    /** Binds Google with this id token on the third-party list of the signed-in account. */
    private Activity bindGoogle(String token, boolean havePhoneOrEmail) throws Exception {
        // havePhoneOrEmail is passed as an extra and decides whether unbinding later shows the
        // safety note.
        Activity third = start(TripartiteListActivity.class, new Intent(context, TripartiteListActivity.class)
                .putExtra("havePhoneOrEmail", havePhoneOrEmail));
        click(third.findViewById(R.id.googleL));
        press(DialogInterface.BUTTON_POSITIVE);
        // Answers the activity started for result with RESULT_OK and the given id_token, as the
        // Google sign-in would.
        shadowOf(third).receiveResult(shadowOf(third).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id_token", token));
        return third;
    }

    @Test
    public void identityBoundToAnotherAccountIsRefused() throws Exception {
        signInWithPassword("86-13800000024");
        Activity first = bindGoogle("google-24", true);
        // The status reads the xn_unbind string while nothing is bound; waiting for it to change
        // means the bind finished.
        Wait.until(() -> !text(first, R.id.googleStatus).equals(context.getString(R.string.xn_unbind)));
        signInWithPassword("86-13800000025");
        // The same token on a second account means the identity already belongs to the first
        // account.
        Activity second = bindGoogle("google-24", true);
        Wait.until(() -> dialogTitle().equals(context.getString(R.string.xn_cannot_bind)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the refusal the second account's status still shows the unbound label.
        assertEquals(context.getString(R.string.xn_unbind), text(second, R.id.googleStatus));
    }

    /** Without phone or e-mail, unbinding shows the safety note; its buttons open the phone and the e-mail screens. */
    @Test
    public void lastWayToSignInAsksForPhoneOrEmail() throws Exception {
        signInWithPassword("86-13800000026");
        Activity third = bindGoogle("google-26", false);
        Wait.until(() -> !text(third, R.id.googleStatus).equals(context.getString(R.string.xn_unbind)));
        // The two arrays pair up by index: button i must open screen i.
        Class<?>[] screens = {ManagePhoneActivity.class, ManageEmailActivity.class};
        int[] buttons = {R.id.bindingPhone, R.id.bindingEmail};
        for (int i = 0; i < 2; i++) {
            click(third.findViewById(R.id.googleL));
            AlertDialog safety = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context.getString(R.string.xn_safe_note), shadowOf(safety).getTitle().toString());
            // The click is made on the dialog's own button view, which lives inside the dialog's
            // content rather than being one of its standard buttons.
            safety.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(third).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // nothing bound there: the safety note stays in force
            shadowOf(third).receiveResult(next, Activity.RESULT_CANCELED, null);
        }
        // After both screens were cancelled, the safety note still blocks unbinding.
        click(third.findViewById(R.id.googleL));
        assertEquals(context.getString(R.string.xn_safe_note), dialogTitle());
    }

    @Test
    public void contactFormNeedsNameAndAValidPhoneOrEmail() throws Exception {
        signInWithPassword("86-13800000027");
        Activity form = start(BindingEmergencyContactActivity.class, new Intent(context, BindingEmergencyContactActivity.class));
        View add = form.findViewById(R.id.bindBtn);
        // A valid phone number alone is not enough, because the name is still empty.
        setText(form, R.id.phoneInput, "13800000001");
        assertFalse(add.isEnabled());
        setText(form, R.id.contactInput, "Ann");
        assertTrue(add.isEnabled());
        // With a name set, "12" is not a valid phone number, so the button turns off again.
        setText(form, R.id.phoneInput, "12");
        assertFalse(add.isEnabled());
        setText(form, R.id.emailInput, "ann@");
        assertFalse(add.isEnabled());
        // The phone field still holds "12", yet a valid e-mail is enough to turn the button back
        // on.
        setText(form, R.id.emailInput, "ann@example.com");
        assertTrue(add.isEnabled());
    }

    /** Without an enrolled fingerprint the switch offers the system enrolment first, then asks the password. */
    @Test
    public void fingerprintEnrolmentComesFirst() throws Exception {
        signInWithPassword("86-13800000028");
        SafeCenterActivity safe = safeCentre();
        click(safe.findViewById(R.id.fingerprintL));
        assertEquals(context.getString(R.string.xn_fingerprint_not_set), dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult enrol = shadowOf(safe).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enrol.intent.getAction());
        ((ShadowFingerprintManager) Shadow.extract(context.getSystemService(FingerprintManager.class))).setHasEnrolledFingerprints(true);
        shadowOf(safe).receiveResult(enrol.intent, Activity.RESULT_OK, null);
        // Once a fingerprint exists, the switch goes on to password verification.
        assertEquals(VerifyPwdActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
    }
}
