package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubkeystore.AndroidKeyStoreStandIn;
import stubserver.AccountServer;

/**
 * Starts the account app as Android would: the stand-in server in this process, the host setting
 * pointed at it, the device's key store stand-in installed, then the manifest's launcher activity.
 * Prints the text of each screen shown and saves its picture under target/screenshots/: a new user
 * first sees the introduction (account_launcher.png), whose button leads to the login screen
 * (account_login.png). Run on demand:
 * mvn -B -q -pl 002_account -am test -Dtest=AccountLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * (add -Dphone=86-13800000000 to sign that phone in first and see the user centre, account_user_center.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountLauncher {

    @Test
    public void launch() throws Exception {
        AccountServer server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        // the device's key store, which a phone has and the fingerprint job needs
        AndroidKeyStoreStandIn.install();
        try {
            String phone = System.getProperty("phone");
            if (phone != null) {
                // a returning user: the phone ("cc-number") signed in by code, the intro read, the user centre
                Wait.signIn(RuntimeEnvironment.getApplication(), server, phone);
                ClientPrefs prefs = ClientPrefs.get(RuntimeEnvironment.getApplication());
                prefs.setReadQuick(true);
                prefs.save();
                show(Robolectric.buildActivity(UserCenterActivity.class).setup().get(), "account_user_center.png");
                return;
            }
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
            Activity app = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                    .setup().get();
            Wait.until(() -> false);
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next == null) {
                show(app, "account_launcher.png");
                return;
            }
            // the launcher opened another screen first: show it, press its button, hand its result back
            Activity first = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), next.intent).setup().get();
            Wait.until(() -> false);
            show(first, "account_launcher.png");
            View button = first.findViewById(R.id.login);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
            shadowOf(app).receiveResult(next.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
            Wait.until(() -> false);
            show(app, "account_login.png");
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + png);
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
