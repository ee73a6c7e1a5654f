/*
 * Tests the single settings row that the account content provider returns through a
 * ContentResolver, first while signed out and then after signing in against a stub account server.
 * The row is queried afresh after each change. Each check therefore sees the values the provider
 * returns for the account stored at that moment.
 */
package com.transsion.xuanniao.account.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountServer;

/** Another package reads the settings row through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class AccountProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The authority is taken from the provider's own config constant, so the test follows it if it
     * changes.
     */
    private final Uri uri = Uri.parse("content://" + ProviderConfigs.AUTHORITY + "/setting");

    private String[] row() {
        // try-with-resources closes the cursor; asserting exactly one row fails before moveToFirst
        // if the provider returns none or several.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Array order is picture, title, subtitle, is_login; getColumnIndexOrThrow fails at
            // once if a column is missing.
            return new String[]{c.getString(c.getColumnIndexOrThrow("picture")), c.getString(c.getColumnIndexOrThrow("title")),
                    c.getString(c.getColumnIndexOrThrow("subtitle")), c.getString(c.getColumnIndexOrThrow("is_login"))};
        }
    }

    @Test
    public void signedOutRowAsksToSignIn() {
        String[] row = row();
        // The picture must be a content or https URI; the assertion message shows the actual value
        // when it is not.
        assertTrue(row[0], row[0].startsWith("content://") || row[0].startsWith("https://"));
        assertEquals(context.getString(R.string.xn_login_app), row[1]);
        assertEquals(context.getString(R.string.xn_setting_sub), row[2]);
        assertEquals("false", row[3]);
    }

    @Test
    public void signedInRowShowsTheAccountAndWhatItLacks() throws Exception {
        // Port 0 lets the system choose a free port; the server's base URL reaches the app through
        // the account.host property.
        AccountServer server = new AccountServer().start(0);
        System.setProperty("account.host", server.baseUrl());
        try {
            // Right after sign-in, the title is expected to be the username and the subtitle the
            // security prompt.
            AccountRes account = Wait.signIn(context, server, "86-13800000002").account;
            String[] row = row();
            assertEquals(account.username, row[1]);
            assertEquals(context.getString(R.string.xn_safe_improve), row[2]);
            assertEquals("true", row[3]);

            // With a password and a nickname stored, the title switches to the nickname and the
            // subtitle to the profile prompt.
            account.existPassword = true;
            account.nickname = "Amy";
            TeeManager.instance().saveAccountInfo(context, account);
            row = row();
            assertEquals("Amy", row[1]);
            assertEquals(context.getString(R.string.xn_info_improve), row[2]);

            // With the phone removed, the subtitle returns to the security prompt although a
            // password is still set.
            account.phone = null;
            TeeManager.instance().saveAccountInfo(context, account);
            assertEquals(context.getString(R.string.xn_safe_improve), row()[2]);
        } finally {
            // In finally, so a failed assertion still stops the server.
            server.stop();
        }
    }
}
