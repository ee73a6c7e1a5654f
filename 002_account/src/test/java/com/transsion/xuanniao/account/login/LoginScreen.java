/*
 * Drives the login activity under Robolectric for the login tests. The constructor saves the
 * quick-read flag in client prefs, launches the activity with a launcher intent and can block
 * until the captcha field is visible. The accessors look up widgets by id on that one activity.
 * getCode, click and login act and then poll with Wait until the screen reacts. Timing rests on
 * Robolectric's paused main looper, and the dialog helpers read the latest dialog Robolectric
 * recorded.
 */
package com.transsion.xuanniao.account.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen as the launcher starts it (introduction already read), and what a user does on it. */
class LoginScreen {
    /**
     * Built once in the constructor; every lookup and action below goes through this single
     * instance.
     */
    final LoginActivity activity;

    LoginScreen(boolean waitForCaptcha) throws InterruptedException {
        ClientPrefs prefs = ClientPrefs.get(RuntimeEnvironment.getApplication());
        // Saved before the activity is built, so its setup already sees the flag.
        prefs.setReadQuick(true);
        prefs.save();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its views exist when
        // get() returns.
        activity = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        if (waitForCaptcha) {
            // The captcha field becomes visible after construction has returned, so tests that
            // type a captcha must pass true to block here until it does.
            Wait.until(() -> captcha().getVisibility() == View.VISIBLE);
        }
    }

    AccountInput account() {
        return activity.findViewById(R.id.accountInput);
    }

    CaptchaCodeInput captcha() {
        return activity.findViewById(R.id.captchaInput);
    }

    SmsCodeInput code() {
        return activity.findViewById(R.id.codeInput);
    }

    PasswordInput password() {
        return activity.findViewById(R.id.passwordInput);
    }

    /**
     * The id must belong to a TextView or a subclass; an unknown id gives null and then a
     * NullPointerException.
     */
    String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first in child order: returns v if it is a Button, else the first Button in its
     * subtree, else null (also for a null v, since instanceof fails).
     */
    static Button firstButton(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Get code, then wait until the code is sent (countdown) or refused (error line or dialog). */
    void getCode() throws InterruptedException {
        // The get-code control is taken to be the first Button inside the SMS code widget; if the
        // widget had none, this throws NullPointerException.
        firstButton(code()).performClick();
        // Any one of three outcomes ends the wait: a running countdown, the visible code-login
        // error line, or a showing alert dialog; dialog() is null-checked because it may return
        // null.
        Wait.until(() -> code().isCounting() || activity.findViewById(R.id.loginByCodeError).getVisibility() == View.VISIBLE
                || (dialog() != null && dialog().isShowing()));
    }

    /**
     * Sets the box directly rather than clicking it, so click's one-second step is not spent here.
     */
    void agree() {
        ((android.widget.CheckBox) activity.findViewById(R.id.agreementCheck)).setChecked(true);
    }

    /** A tap, a second after the previous one (taps closer together count as one). */
    void click(int id) {
        // Advances the paused main looper's clock one second and runs what fell due, so this tap
        // is not merged with the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // Runs the work the click posted, so the screen's reaction is visible when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void switchToPassword() {
        click(R.id.switchLoginMode);
    }

    /** Sign in / sign up, then wait until the screen moves on or shows why not. */
    void login() throws InterruptedException {
        click(R.id.loginOrRegister);
        // Success ends the wait when the activity finishes or starts another one; failure ends it
        // when either the code or the password error line becomes visible.
        Wait.until(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
                || activity.findViewById(R.id.loginByCodeError).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.loginByPwdError).getVisibility() == View.VISIBLE);
    }

    static AlertDialog dialog() {
        // ShadowDialog keeps the most recently created dialog, which may already be dismissed;
        // callers check isShowing where that matters.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // A ProgressDialog is also an AlertDialog, so it is excluded explicitly; any other kind of
        // dialog yields null.
        return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) ? (AlertDialog) d : null;
    }

    static void confirmDialog() {
        // Requires an alert dialog; with none, dialog() is null and this throws.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
