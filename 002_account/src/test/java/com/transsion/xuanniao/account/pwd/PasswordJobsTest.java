package com.transsion.xuanniao.account.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.TextInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.SettingVerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.AccountServer;

/** Issue 7's jobs: set, change and reset a password; verify by code; clear the account from settings. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.setReadQuick(true);
        prefs.setCountryCode("86");
        prefs.save();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        long end = System.currentTimeMillis() + 400;
        Wait.until(() -> System.currentTimeMillis() > end);
        return a;
    }

    /** Starts the screen that this one started for a result. */
    public static Activity follow(Activity from, ShadowActivity.IntentForResult next) throws Exception {
        return start(Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent);
    }

    /** Presses a button of the newest dialog. */
    public static void press(int which) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Wait.until(() -> true);
    }

    /** Types the account and the captcha, gets a code sent to "to" and types it. */
    public static void code(AccountServer server, Activity a, int inputId, String account, String to) throws InterruptedException {
        setText(a, inputId, account);
        int sent = server.outbox().size();
        sendCode(a, server);
        Wait.until(() -> server.outbox().size() > sent);
        setText(a, R.id.smsCodeInput, server.lastCode(to));
    }

    /** Waits for a fresh captcha, types its answer and presses "get code" (the image is cleared, so the next call waits anew). */
    public static void sendCode(Activity a, AccountServer server) throws InterruptedException {
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.captchaCodeInput)).getChildAt(0)).getChildAt(1);
        Wait.until(() -> image.getDrawable() != null);
        setText(a, R.id.captchaCodeInput, server.lastCaptcha());
        image.setImageDrawable(null);
        View getCode = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.smsCodeInput)).getChildAt(0)).getChildAt(1);
        assertTrue(getCode.isEnabled());
        click(getCode);
    }

    public static void setText(Activity a, int id, String text) {
        View v = a.findViewById(id);
        if (v instanceof TextInput) {
            ((TextInput) v).setText(text);
        } else if (v instanceof EmailInput) {
            ((EmailInput) v).setText(text);
        } else if (v instanceof ContactInput) {
            ((ContactInput) v).setText(text);
        } else {
            ((PasswordInput) v).setText(text);
        }
    }

    public static void setPwd(Activity a, String pwd, String confirm) {
        setText(a, R.id.newPwdInput, pwd);
        setText(a, R.id.confirmPwdInput, confirm);
        click(a.findViewById(R.id.savePwdBtn));
    }

    /** Taps an enabled view as a user would: not within the double-tap guard of the last tap. */
    public static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        if (v.isEnabled()) {
            v.performClick();
        }
    }

    @Test
    public void setPasswordFromPromptThenProfileOpens() throws Exception {
        Wait.signIn(context, server, "86-13800000001");
        UserCenterActivity center = start(UserCenterActivity.class, new Intent(context, UserCenterActivity.class));
        click(center.findViewById(R.id.infoL));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult toSet = shadowOf(center).getNextStartedActivityForResult();
        Activity set = follow(center, toSet);
        setPwd(set, "abc12345", "abc12345");
        Wait.until(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(TeeManager.instance().getAccountInfo(context).existPassword);
        shadowOf(center).receiveResult(toSet.intent, Activity.RESULT_OK, null);
        assertEquals(PersonInfoActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    public static void signOut(Context context) {
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.setIsLoggedIn(false);
        prefs.save();
    }

    /** Signs in and sets a password through the set-password screen. */
    public static void signInWithPassword(Context context, AccountServer server, String phone) throws Exception {
        Wait.signIn(context, server, phone);
        Activity set = start(SetPwdActivity.class, new Intent(context, SetPwdActivity.class));
        setPwd(set, "abc12345", "abc12345");
        Wait.until(set::isFinishing);
    }

    @Test
    public void changePasswordFromSecurityCentre() throws Exception {
        signInWithPassword(context, server, "86-13800000002");
        Intent intent = new Intent(context, SafeCenterActivity.class).putExtra("account", TeeManager.instance().getAccountInfo(context));
        SafeCenterActivity safe = start(SafeCenterActivity.class, intent);
        assertEquals(context.getString(R.string.xn_pwd_change), ((TextView) safe.findViewById(R.id.pwdLabel)).getText().toString());
        click(safe.findViewById(R.id.pwdL));
        ShadowActivity.IntentForResult toVerify = shadowOf(safe).getNextStartedActivityForResult();
        Activity verify = follow(safe, toVerify);
        setText(verify, R.id.passwordInput, "abc12345");
        click(verify.findViewById(R.id.next));
        Wait.until(verify::isFinishing);
        shadowOf(safe).receiveResult(toVerify.intent, shadowOf(verify).getResultCode(), null);
        Intent toSet = shadowOf(safe).getNextStartedActivity();
        assertTrue(toSet.getBooleanExtra("pwdChange", false));
        Activity set = start(SetPwdActivity.class, toSet);
        setPwd(set, "xyz98765", "xyz98765");
        Wait.until(set::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    @Test
    public void forgotPasswordByPhoneFromLogin() throws Exception {
        Wait.signIn(context, server, "86-13800000003");
        signOut(context);
        LoginActivity login = start(LoginActivity.class, new Intent(context, LoginActivity.class));
        TextView forgot = login.findViewById(R.id.forgotPwd);
        ((Spanned) forgot.getText()).getSpans(0, forgot.length(), ClickableSpan.class)[0].onClick(forgot);
        ShadowActivity.IntentForResult toSelect = shadowOf(login).getNextStartedActivityForResult();
        Activity select = follow(login, toSelect);
        click(select.findViewById(R.id.phoneButton));
        ShadowActivity.IntentForResult toPhone = shadowOf(select).getNextStartedActivityForResult();
        Activity phone = follow(select, toPhone);
        code(server, phone, R.id.phoneInput, "13800000003", "86-13800000003");
        click(phone.findViewById(R.id.next));
        Wait.until(phone::isFinishing);
        shadowOf(select).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        ShadowActivity.IntentForResult toSet = shadowOf(select).getNextStartedActivityForResult();
        Activity set = follow(select, toSet);
        setPwd(set, "new12345", "new12345");
        Wait.until(set::isFinishing);
        shadowOf(select).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertTrue(select.isFinishing());
        shadowOf(login).receiveResult(toSelect.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("13800000003", ((TextInput) login.findViewById(R.id.accountInput)).getText());
    }

    @Test
    public void verifyByCodeInsteadOfPassword() throws Exception {
        signInWithPassword(context, server, "86-13800000004");
        Intent intent = new Intent(context, VerifyPwdActivity.class).putExtra("havePhoneOrEmail", true)
                .putExtra("operation", R.string.xn_bind_email).putExtra("accountId", "x");
        VerifyPwdActivity verify = start(VerifyPwdActivity.class, intent);
        click(verify.findViewById(R.id.verifyCode));
        ShadowActivity.IntentForResult toAccount = shadowOf(verify).getNextStartedActivityForResult();
        Activity account = follow(verify, toAccount);
        code(server, account, R.id.accountInput, "13800000004", "86-13800000004");
        click(account.findViewById(R.id.next));
        Wait.until(account::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        shadowOf(verify).receiveResult(toAccount.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    /** Forgot password by e-mail, signed out; an address without an account shows the note whose link leads back. */
    @Test
    public void forgotPasswordByEmail() throws Exception {
        Wait.signIn(context, server, "86-13800000005");
        Activity bind = start(BindingEmailActivity.class, new Intent(context, BindingEmailActivity.class));
        code(server, bind, R.id.emailInput, "me@example.com", "me@example.com");
        click(bind.findViewById(R.id.bindBtn));
        Wait.until(bind::isFinishing);
        signOut(context);
        Activity select = start(SelectResetMethodActivity.class, new Intent(context, SelectResetMethodActivity.class));
        click(select.findViewById(R.id.emailButton));
        ShadowActivity.IntentForResult toEmail = shadowOf(select).getNextStartedActivityForResult();
        Activity nobody = follow(select, toEmail);
        setText(nobody, R.id.emailInput, "nobody@example.com");
        sendCode(nobody, server);
        Wait.until(() -> nobody.findViewById(R.id.notExistSuffix).getVisibility() == View.VISIBLE);
        click(nobody.findViewById(R.id.notExistSuffix));
        shadowOf(select).receiveResult(toEmail.intent, shadowOf(nobody).getResultCode(), null);
        assertTrue(select.isFinishing());

        select = start(SelectResetMethodActivity.class, new Intent(context, SelectResetMethodActivity.class));
        click(select.findViewById(R.id.emailButton));
        toEmail = shadowOf(select).getNextStartedActivityForResult();
        Activity email = follow(select, toEmail);
        code(server, email, R.id.emailInput, "me@example.com", "me@example.com");
        click(email.findViewById(R.id.next));
        Wait.until(email::isFinishing);
        shadowOf(select).receiveResult(toEmail.intent, shadowOf(email).getResultCode(), shadowOf(email).getResultIntent());
        ShadowActivity.IntentForResult toSet = shadowOf(select).getNextStartedActivityForResult();
        Activity set = follow(select, toSet);
        setPwd(set, "new12345", "new12345");
        Wait.until(set::isFinishing);
        shadowOf(select).receiveResult(toSet.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("me@example.com", shadowOf(select).getResultIntent().getStringExtra("email"));

    }

    /** The settings app opens the clear-account screen by its component name: password, then the clear dialog. */
    @Test
    public void clearAccountFromSettings() throws Exception {
        signInWithPassword(context, server, "86-13800000006");
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), SettingVerifyPwdActivity.class.getName()));
        assertTrue(context.getPackageManager().resolveActivity(intent, 0).activityInfo.exported);
        Activity clear = start(SettingVerifyPwdActivity.class, intent);
        setText(clear, R.id.passwordInput, "abc12345");
        click(clear.findViewById(R.id.next));
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(DialogInterface.BUTTON_POSITIVE);
        Wait.until(clear::isFinishing);
        assertFalse(ClientPrefs.get(context).getIsLoggedIn());
        assertEquals("", TeeManager.instance().getToken(context));
    }
}
