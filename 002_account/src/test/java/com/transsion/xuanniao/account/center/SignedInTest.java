package com.transsion.xuanniao.account.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.model.data.LoginRes;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

/** Each test: the stand-in server in this process, the app pointed at it, a phone signed in, the intro read. */
public abstract class SignedInTest {
    static final String PHONE = "86-13800000000";
    final Application app = RuntimeEnvironment.getApplication();
    static AccountServer server;
    LoginRes login;
    UserCenterActivity centre;

    @Before
    public void signIn() throws Exception {
        // as in a new process: FileProvider would keep the folders of the first test otherwise
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // a device with storage, where the avatars are cached
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        login = Wait.signIn(app, server, PHONE);
        ClientPrefs prefs = ClientPrefs.get(app);
        prefs.setReadQuick(true);
        prefs.save();
    }

    @After
    public void stop() {
        server.stop();
    }

    static UserCenterActivity open() {
        return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /** The profile, opened from the user centre's row (the account gets a password first). */
    PersonInfoActivity profile() throws Exception {
        Wait.setPassword(app, "secret1");
        centre = open();
        centre.findViewById(R.id.infoL).performClick();
        return follow(centre, PersonInfoActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a repeated tap on the same view count again (taps within 500 ms count once). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Whether the file is a whole picture yet. */
    private static boolean decodes(File file) {
        try {
            return file.isFile() && BitmapFactory.decodeFile(file.getPath()) != null;
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** From the open avatar choice: the gallery returns a picture; waits until the new avatar is uploaded and cached. */
    static String pickPicture(Activity a) throws Exception {
        choosePicture(a);
        File cache = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "OriPicture/avatar");
        BooleanSupplier cached = () -> cache.list() != null && cache.list().length == 1 && decodes(new File(cache, cache.list()[0]));
        Wait.until(cached);
        assertTrue("the new avatar is in the cache", cached.getAsBoolean());
        return server.baseUrl() + "/avatar/" + cache.list()[0];
    }

    /** From the open avatar choice: the gallery returns a picture. */
    static void choosePicture(Activity a) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(a.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }
}
