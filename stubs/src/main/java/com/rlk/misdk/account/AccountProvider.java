package com.rlk.misdk.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the token provider of the account app {@code com.rlk.mi}, which can't be had here.
 * It answers {@code content://com.rlk.misdk.account.AccountProvider/sdk-token} with one row, column
 * {@code token}, holding the token of the user signed in there ({@link #signIn}), and with no row
 * when nobody is signed in.
 */
public class AccountProvider extends ContentProvider {
    public static final String AUTHORITY = "com.rlk.misdk.account.AccountProvider";

    private static volatile String token;

    /** Signs a user in to the stand-in app with this token; null signs out. */
    public static void signIn(String userToken) {
        token = userToken;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"sdk-token".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"token"});
        String current = token;
        if (current != null) {
            cursor.addRow(new Object[] {current});
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
