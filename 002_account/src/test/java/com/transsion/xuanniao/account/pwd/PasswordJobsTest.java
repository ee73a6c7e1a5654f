/*
 * Runs whole password journeys under Robolectric, using the ScreenTest helpers and the stub
 * server. Each journey covers set, change and reset, verification by code instead of a password,
 * and clearing the account from the settings entry. A test signs in, starts the first screen and
 * takes each intent that screen started for result. It opens that intent, acts on the new screen
 * and waits for it to finish. It then hands the result back with receiveResult, because
 * Robolectric records started activities without launching them or returning their results. Each
 * test signs in with its own phone number.
 */
package com.transsion.xuanniao.account.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.ScreenTest;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.widget.TextInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.SettingVerifyPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 7's jobs: set, change and reset a password; verify by code; clear the account from settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest extends ScreenTest {
    @Test
    public void setPasswordFromPromptThenProfileOpens() throws Exception {
        Wait.signIn(context, server, "86-13800000001");
        // The info row is expected to raise a dialog whose positive button starts the set-password
        // screen for result.
        UserCenterActivity center = start(UserCenterActivity.class, new Intent(context, UserCenterActivity.class));
        click(center.findViewById(R.id.infoL));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult toSet = shadowOf(center).getNextStartedActivityForResult();
        Activity set = open(toSet);
        setPwd(set, "abc12345", "abc12345");
        Wait.until(set::isFinishing);
        // The set screen must finish with OK and leave the stored account marked as having a
        // password.
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(TeeManager.instance().getAccountInfo(context).existPassword);
        // Only once RESULT_OK is fed back does the centre go on to start the profile screen,
        // checked next.
        shadowOf(center).receiveResult(toSet.intent, Activity.RESULT_OK, null);
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordFromSecurityCentre() throws Exception {
        // The verify step below types abc12345, so this helper must leave the account with that
        // password.
        signInWithPassword("86-13800000002");
        Intent intent = new Intent(context, SafeCenterActivity.class).putExtra("account", TeeManager.instance().getAccountInfo(context));
        SafeCenterActivity safe = start(SafeCenterActivity.class, intent);
        // With a password present, the row's label reads as change rather than set.
        assertEquals(context.getString(R.string.xn_pwd_change), ((TextView) safe.findViewById(R.id.pwdLabel)).getText().toString());
        click(safe.findViewById(R.id.pwdL));
        ShadowActivity.IntentForResult toVerify = shadowOf(safe).getNextStartedActivityForResult();
        Activity verify = open(toVerify);
        setText(verify, R.id.passwordInput, "abc12345");
        click(verify.findViewById(R.id.next));
        Wait.until(verify::isFinishing);
        // The verify screen's own result code is forwarded, so the centre goes on only if
        // verification succeeded; it then starts the set screen without asking for a result.
        shadowOf(safe).receiveResult(toVerify.intent, shadowOf(verify).getResultCode(), null);
        Intent toSet = shadowOf(safe).getNextStartedActivity();
        // The pwdChange extra tells the set screen that an existing password is being replaced.
        assertTrue(toSet.getBooleanExtra("pwdChange", false));
        Activity set = start(SetPwdActivity.class, toSet);
        setPwd(set, "xyz98765", "xyz98765");
        Wait.until(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    @Test
    public void forgotPasswordByPhoneFromLogin() throws Exception {
        Wait.signIn(context, server, "86-13800000003");
        signOut();
        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        // The forgot link is a ClickableSpan inside the text, not a view with a click listener, so
        // the first span's onClick is called directly.
        TextView forgot = login.findViewById(R.id.forgotPwd);
        ((Spanned) forgot.getText()).getSpans(0, forgot.length(), ClickableSpan.class)[0].onClick(forgot);
        ShadowActivity.IntentForResult toSelect = shadowOf(login).getNextStartedActivityForResult();
        Activity select = open(toSelect);
        click(select.findViewById(R.id.phoneButton));
        ShadowActivity.IntentForResult toPhone = shadowOf(select).getNextStartedActivityForResult();
        Activity phone = open(toPhone);
        code(phone, R.id.phoneInput, "13800000003", "86-13800000003");
        click(phone.findViewById(R.id.next));
        Wait.until(phone::isFinishing);
        // Results travel back one level at a time: phone to method screen, set screen to method
        // screen, then method screen to login, each with the child's own code and data.
        shadowOf(select).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        ShadowActivity.IntentForResult toSet = shadowOf(select).getNextStartedActivityForResult();
        Activity set = open(toSet);
        setPwd(set, "new12345", "new12345");
        Wait.until(set::isFinishing);
        shadowOf(select).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // After the set screen's result, the method screen has finished itself with no further
        // action.
        assertTrue(select.isFinishing());
        shadowOf(login).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The login screen takes the number from the returned data and shows it without the
        // country prefix.
        assertEquals("13800000003", ((TextInput) login.findViewById(R.id.accountInput)).getText());
    }

    @Test
    public void verifyByCodeInsteadOfPassword() throws Exception {
        signInWithPassword("86-13800000004");
        // The extras set the screen up as a caller would; with havePhoneOrEmail true, the test can
        // take the verify-by-code option.
        Intent intent = new Intent(context, VerifyPwdActivity.class).putExtra("havePhoneOrEmail", true)
                .putExtra("operation", R.string.xn_bind_email).putExtra("accountId", "x");
        VerifyPwdActivity verify = start(VerifyPwdActivity.class, intent);
        click(verify.findViewById(R.id.verifyCode));
        ShadowActivity.IntentForResult toAccount = shadowOf(verify).getNextStartedActivityForResult();
        Activity account = open(toAccount);
        code(account, R.id.accountInput, "13800000004", "86-13800000004");
        click(account.findViewById(R.id.next));
        Wait.until(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        // An OK from the code screen alone makes the password screen finish with OK, with no
        // password typed.
        shadowOf(verify).receiveResult(toAccount.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    /** Forgot password by e-mail, signed out; an address without an account shows the note whose link leads back. */
    @Test
    public void forgotPasswordByEmail() throws Exception {
        Wait.signIn(context, server, "86-13800000005");
        // Binding an address first gives the account an e-mail that the reset can use later.
        Activity bind = start(BindingEmailActivity.class, new Intent(context, BindingEmailActivity.class));
        code(bind, R.id.emailInput, "me@example.com", "me@example.com");
        click(bind.findViewById(R.id.bindBtn));
        Wait.until(bind::isFinishing);
        signOut();
        Activity select = start(SelectResetMethodActivity.class, new Intent(context, SelectResetMethodActivity.class));
        click(select.findViewById(R.id.emailButton));
        ShadowActivity.IntentForResult toEmail = shadowOf(select).getNextStartedActivityForResult();
        Activity nobody = open(toEmail);
        setText(nobody, R.id.emailInput, "nobody@example.com");
        sendCode(nobody);
        // For an address with no account, the screen shows a note whose suffix is a tappable link.
        Wait.until(() -> nobody.findViewById(R.id.notExistSuffix).getVisibility() == View.VISIBLE);
        click(nobody.findViewById(R.id.notExistSuffix));
        // The child's code is forwarded with no data, and the method screen finishes in response.
        shadowOf(select).receiveResult(toEmail.intent, shadowOf(nobody).getResultCode(), null);
        assertTrue(select.isFinishing());

        // A fresh method screen is needed for the second half because the first one has finished.
        select = start(SelectResetMethodActivity.class, new Intent(context, SelectResetMethodActivity.class));
        click(select.findViewById(R.id.emailButton));
        toEmail = shadowOf(select).getNextStartedActivityForResult();
        Activity email = open(toEmail);
        code(email, R.id.emailInput, "me@example.com", "me@example.com");
        click(email.findViewById(R.id.next));
        Wait.until(email::isFinishing);
        shadowOf(select).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        ShadowActivity.IntentForResult toSet = shadowOf(select).getNextStartedActivityForResult();
        Activity set = open(toSet);
        setPwd(set, "new12345", "new12345");
        Wait.until(set::isFinishing);
        shadowOf(select).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // The method screen passes the reset address back to its own caller under the email extra.
        assertEquals("me@example.com", shadowOf(select).getResultIntent().getStringExtra("email"));

    }

    /** The settings app opens the clear-account screen by its component name: password, then the clear dialog. */
    @Test
    public void clearAccountFromSettings() throws Exception {
        signInWithPassword("86-13800000006");
        // Addressed only by component name, as another app would; resolveActivity must find it and
        // report it exported, or other apps could not open it.
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SettingVerifyPwdActivity.class.getName()));
        assertTrue(context.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        Activity clear = start(SettingVerifyPwdActivity.class, intent);
        setText(clear, R.id.passwordInput, "abc12345");
        click(clear.findViewById(R.id.next));
        // The right password leads to a confirmation dialog, and its positive button starts the
        // clearing.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        Wait.until(clear::isFinishing);
        // Afterwards the logged-in flag is false and the token read back is empty.
        assertFalse(ClientPrefs.get(context).getIsLoggedIn());
        assertEquals("", TeeManager.instance().getToken(context));
    }

    /** The screen turns while the account is signed out: the answer, or the failure, goes to no one. */
    @Test
    public void clearAccountWhileTheScreenTurns() throws Exception {
        // Run twice, once with the server answering and once with account.host pointed at a closed
        // port, so that both a reply and a failure arrive after the turn.
        turnWhileSigningOut("86-13800000007", false);
        turnWhileSigningOut("86-13800000008", true);
    }

    private void turnWhileSigningOut(String phone, boolean serverDown) throws Exception {
        signInWithPassword(phone);
        // Built through a kept controller rather than start(), so the same screen can be turned
        // later.
        ActivityController<SettingVerifyPwdActivity> screen = Robolectric.buildActivity(SettingVerifyPwdActivity.class).setup();
        setText(screen.get(), R.id.passwordInput, "abc12345");
        click(screen.get().findViewById(R.id.next));
        // Waits for the dialog to be showing, not just created, before its button is pressed.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        if (serverDown) {
            System.setProperty("account.host", "http://127.0.0.1:1"); // no server there: the sign-out fails
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.turnWhenAnswered(screen);
        // After the turn, the screen the controller holds must still be open: neither the reply
        // nor the failure finished it.
        assertFalse(screen.get().isFinishing());
    }
}
