/*
 * Only query returns data, and only for the single URI registered in onCreate. Each such query
 * makes a new SettingManager and passes it the caller's package name. Insert, delete and update
 * change nothing and report null or 0 rows.
 */
package com.transsion.xuanniao.account.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/** Serves the settings row (path "setting") to other packages, built for the package that asks. */
public class AccountProvider extends ContentProvider {
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Registered in onCreate, before any query can run, so match recognises only this one
        // path.
        matcher.addURI(ProviderConfigs.AUTHORITY, ProviderConfigs.PATH_SETTING, ProviderConfigs.MATCH_SETTING);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (matcher.match(uri) == ProviderConfigs.MATCH_SETTING) {
            return new SettingManager().settingData(getContext(), getCallingPackage());
        }
        // Any other URI gets null, which the caller's ContentResolver.query returns as a null
        // cursor.
        return null;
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
