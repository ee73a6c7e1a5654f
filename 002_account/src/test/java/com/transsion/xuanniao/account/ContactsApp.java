package com.transsion.xuanniao.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The contacts app in tests: one person with a phone and an e-mail, answering the pick intent and the queries. */
public class ContactsApp extends ContentProvider {
    /** What the contacts app hands back for the picked person. */
    public static final Uri PICKED = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
    private static String name;
    private static String phone;
    private static String email;

    /** Installs the contacts app holding this person, with the contacts permission granted. */
    public static void install(String personName, String personPhone, String personEmail) {
        name = personName;
        phone = personPhone;
        email = personEmail;
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ContactsApp.class, ContactsContract.AUTHORITY);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.contacts";
        picker.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), picker);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // the picked phone row 7 and the e-mail row 8 belong to the person (contact) 3
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "contact_id", "display_name", "data1"});
        boolean mail = uri.getPath().contains("email");
        if (!mail || "3".equals(args[0])) {
            c.addRow(new Object[] {mail ? "8" : "7", "3", name, mail ? email : phone});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
