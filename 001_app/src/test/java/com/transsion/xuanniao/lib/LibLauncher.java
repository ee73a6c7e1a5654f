package com.transsion.xuanniao.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppContext;
import app.login.callback.LoginCallback;

import com.transsion.xuanniao.lib.api.BridgeActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.AccountServer;

/**
 * Starts the account SDK as a calling app would (README): the stand-in server in process, the host
 * setting pointed at it, a LoginCallback handed in, then BridgeActivity with -Dtype (default
 * sdkLogin; with -Dphone the login screen signs in by SMS code first, so sdkUserCenter shows the user
 * centre and sdkRefreshToken refreshes a signed-in token). Prints the text of the first screen and saves its picture to target/screens/; for
 * appLogin/appUserCenter the other app's screen, not installed here, answers with a cancel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibLauncher {
    @Test
    public void start() throws Exception {
        AccountServer server = new AccountServer().start(0);
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onSuccess(String info) {
                System.out.println("LoginCallback.onSuccess(" + info + ")");
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println("LoginCallback.onError(" + code + ", " + msg + ")");
            }
        };
        SdkHost.start(server.baseUrl(), callback);
        String type = System.getProperty("type", "sdkLogin");
        String phone = System.getProperty("phone");
        if ("sdkRefreshToken".equals(type) && phone != null) {
            // signed in first through sdkLogin; the calling app then hands its callback in again
            BridgeActivity login = bridge("sdkLogin");
            signIn(server, login, shadowOf(login).getNextStartedActivityForResult(), phone);
            AppContext.getInstance().loginModule.callback = callback;
        }
        BridgeActivity bridge = bridge(type);
        ShadowActivity.IntentForResult next = shadowOf(bridge).getNextStartedActivityForResult();
        if (next == null) {
            SdkHost.await(bridge::isFinishing);
            System.out.println("BridgeActivity(" + type + ") finished: " + bridge.isFinishing());
            server.stop();
            return;
        }
        System.out.println("BridgeActivity(" + type + ") opens " + next.intent.getComponent().flattenToString());
        if (!next.intent.getComponent().getPackageName().equals(bridge.getPackageName())) {
            // another app's screen, which is not installed here: it answers as a cancel would
            shadowOf(bridge).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            server.stop();
            return;
        }
        if (phone != null && next.intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = signIn(server, bridge, next, phone);
        }
        Class<? extends Activity> screenClass = Class.forName(next.intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next.intent).setup().get();
        SdkHost.await(() -> false);
        View root = screen.getWindow().getDecorView();
        print(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + screenClass.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("picture: " + out.getAbsolutePath());
        server.stop();
    }

    private static BridgeActivity bridge(String type) {
        return Robolectric.buildActivity(BridgeActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /** -Dphone: signs in by SMS code to 86-<phone> (read from the server's outbox); the bridge's next screen. */
    private static ShadowActivity.IntentForResult signIn(AccountServer server, BridgeActivity bridge,
            ShadowActivity.IntentForResult next, String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
        login.phoneInput.editText.setText(phone);
        login.smsCodeInput.getCodeButton.performClick();
        SdkHost.await(() -> server.lastCode("86-" + phone) != null && !login.loadingDialog.isShowing());
        login.smsCodeInput.editText.setText(server.lastCode("86-" + phone));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        login.findViewById(R.id.login).performClick();
        SdkHost.await(login::isFinishing);
        System.out.println("signed in as 86-" + phone);
        shadowOf(bridge).receiveResult(next.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return shadowOf(bridge).getNextStartedActivityForResult();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            System.out.println("  [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
