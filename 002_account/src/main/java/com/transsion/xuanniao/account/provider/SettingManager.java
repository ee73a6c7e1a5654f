/*
 * Builds the single-row cursor that a settings screen shows for the account entry: avatar or logo,
 * title, subtitle, red-point flag, login state and a circle flag. The row for a signed-in user
 * comes from TEE account info. The signed-out row uses the app logo and a login prompt. The
 * isCircle field is shared state: avatar() sets it, and the same row then reads it. Static helpers
 * keep the system AccountManager entry in step with sign-in, but only when running as the PalmID
 * app. They also push change notifications.
 */
package com.transsion.xuanniao.account.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.comm.constant.PalmsKeys;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.OSUtils;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;
import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.remoteconifg.RemoteConfigPool;
import tech.palm.lib.utils.CloudUtils;

public class SettingManager {

    private static HashMap<String, String> fingerprints = new HashMap<>();

    private static final String LOGO_URL = "https://static.passport.example/avatar/logo.png";

    /**
     * Passed as the "is_circle" column; set to "1" when the row shows a user avatar.
     */
    private String isCircle = "0";

    /**
     * Returns the signed-in row only if prefs say logged in and account info is available.
     * Otherwise it returns the signed-out row. Either way the cursor has one row.
     */
    public Cursor settingData(Context context, String pkgName) {
        String[] columns = new String[]{"picture", "title", "subtitle", "red_point", "is_login", "is_circle"};
        MatrixCursor cursor = new MatrixCursor(columns);

        if (ClientPrefs.get(context).getIsLoggedIn()) {
            AccountRes accountRes = TeeManager.instance().getAccountInfo(context);
            if (accountRes != null) {
                String nickName = TextUtils.isEmpty(accountRes.nickname) ? accountRes.username : accountRes.nickname;
                int redPoint = haveRedPoint(context, accountRes);
                // Java evaluates the array items from left to right, so avatar() runs before
                // isCircle is read at the end of this same row.
                cursor.addRow(new String[]{
                        avatar(context, pkgName, accountRes.avatarUrl), nickName, subTitle(context, accountRes), String.valueOf(redPoint), isLogin(context), isCircle
                });
                // Logs a signed-in settings request with the computed red point (0 or 1).
                AthenaImpl.getInstance(context).settingRequest(1, redPoint);
                return cursor;
            }
        }
        // This also runs when prefs say logged in but getAccountInfo returned null.
        AthenaImpl.getInstance(context).settingRequest(0, 1);
        // On the signed-out row, the red point depends only on the remote switch.
        boolean redSwitch = RemoteConfigPool.getInstance(context).getSettingRedPointSwitchOn();
        String redPoint = redSwitch ? "1" : "0";
        cursor.addRow(new String[]{
                logoFile(context, pkgName),
                context.getString(R.string.xn_login_app), subTitle(context, null), redPoint, "false", isCircle
        });
        return cursor;
    }

    /**
     * With no SD card it returns the remote logo URL. Otherwise it writes the launcher icon once
     * as a PNG under the external pictures folder, then returns a FileProvider content URI that
     * the caller package can read.
     */
    private String logoFile(Context context, String pkgName) {
        if (!OSUtils.sDCardAvailable(context)) {
            return LOGO_URL;
        }
        final File file = new File(context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/" + "logo.png");
        if (!file.exists()) {
            // Creates the OriPicture folder so the first save succeeds.
            file.getParentFile().mkdirs();
            BitmapUtils.saveBitmapPng(file.getPath(), BitmapFactory.decodeResource(context.getResources(), R.mipmap.xn_launcher));
        }
        String authority = context.getPackageName() + ".xn.fileProvider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        // Without this grant the calling package could not open the content URI.
        context.grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * Picks the image source. With no SD card: an empty URL gives the logo URL, otherwise the
     * avatar URL. With an SD card but no cached bitmap: an empty URL gives the local logo file,
     * otherwise the avatar URL. With a cached bitmap: a content URI from AvatarManager, or the
     * logo URL if that URI is null.
     */
    private String avatar(Context context, String pkgName, String avatarUrl) {
        if (!OSUtils.sDCardAvailable(context)) {
            if (TextUtils.isEmpty(avatarUrl)) {
                return LOGO_URL;
            }
            isCircle = "1";
            return avatarUrl;
        }
        Bitmap bitmap = AvatarManager.instance().getCache(context, avatarUrl);
        if (bitmap == null) {
            if (TextUtils.isEmpty(avatarUrl)) {
                return logoFile(context, pkgName);
            }
            isCircle = "1";
            return avatarUrl;
        }
        isCircle = "1";
        Uri uri = AvatarManager.instance().toUri(context, avatarUrl);
        if (uri == null) {
            return LOGO_URL;
        }
        context.grantUriPermission(pkgName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    private String isLogin(Context context) {
        boolean isLogin = ClientPrefs.get(context).getIsLoggedIn();
        return String.valueOf(isLogin);
    }


    /**
     * Checks in priority order: security first (no password, or neither phone nor email), then
     * profile (no avatar or no nickname), then cloud sync off. Example: password and phone set,
     * avatar empty gives the profile-improve text.
     */
    private String subTitle(Context context, AccountRes accountRes) {
        String subTitle = context.getString(R.string.xn_setting_sub);
        if (accountRes == null) {
            return subTitle;
        }
        if (!accountRes.existPassword || (TextUtils.isEmpty(accountRes.phone) && TextUtils.isEmpty(accountRes.email))) {
            subTitle = context.getString(R.string.xn_safe_improve);
        } else if (TextUtils.isEmpty(accountRes.avatarUrl) || TextUtils.isEmpty(accountRes.nickname)) {
            subTitle = context.getString(R.string.xn_info_improve);
        }else if(!CloudUtils.isCloudSyncOn(context)){
            subTitle = context.getString(R.string.xn_cloud_open);
        }

        return subTitle;
    }

    /**
     * Returns 1 only when the remote switch is on and the account lacks an avatar, a password, or
     * both phone and email, or has cloud sync off. A missing nickname alone gives 0, and so does a
     * null accountRes.
     */
    public static int haveRedPoint(Context context, AccountRes accountRes) {
        boolean redSwitch = RemoteConfigPool.getInstance(context).getSettingRedPointSwitchOn();
        if (!redSwitch) {
            return 0;
        }
        if (accountRes != null && (TextUtils.isEmpty(accountRes.avatarUrl)
                || !accountRes.existPassword
                || (TextUtils.isEmpty(accountRes.phone) && TextUtils.isEmpty(accountRes.email))
                || !CloudUtils.isCloudSyncOn(context))) {
            return 1;
        }
        return 0;
    }

    public static void notifyChange(Context context, Uri uri) {
        notifyChange(context, uri, null);
    }

    /**
     * In the PalmID app, observers of uri are notified, and PalmsKeys is told with false. In any
     * other app, only PalmsKeys is told, with true. A non-null isNew skips the PalmsKeys call in
     * both cases.
     */
    public static void notifyChange(Context context, Uri uri, String isNew) {
        if (XNApiManager.instance().isPalmIdApp()) {
            if (uri != null)
                context.getContentResolver().notifyChange(uri, null);
            if (isNew == null)
                PalmsKeys.notifyChange(context, false);
        } else {
            if (isNew == null)
                PalmsKeys.notifyChange(context, true);
        }
    }

    /**
     * Adds a system account named by userId, with the token as its password. It does nothing
     * outside the PalmID app or when either value is empty.
     */
    private static void addSetAccount(Context context, String userId, String token) {
        if (!XNApiManager.instance().isPalmIdApp()) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(userId, context.getString(R.string.xn_account_type));
        accountManager.addAccountExplicitly(account, token, null);
    }

    /**
     * Removes every account whose type matches the app's account type string.
     */
    public static void removeSetAccount(Context context) {
        if (!XNApiManager.instance().isPalmIdApp()) {
            return;
        }
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            String type = context.getString(R.string.xn_account_type);
            if (TextUtils.equals(account.type, type)) {
                accountManager.removeAccountExplicitly(account);
            }
        }
    }

    /**
     * True only in the PalmID app and only if an account of the app's type exists.
     */
    public static boolean haveAccount(Context context) {
        if (!XNApiManager.instance().isPalmIdApp()) {
            return false;
        }
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            String type = context.getString(R.string.xn_account_type);
            if (TextUtils.equals(account.type, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The empty-input check comes before removal, so bad input leaves the old accounts in place.
     */
    public static void updateAccount(Context context, String userId, String token) {
        if (!XNApiManager.instance().isPalmIdApp()) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            String type = context.getString(R.string.xn_account_type);
            if (TextUtils.equals(account.type, type)) {
                accountManager.removeAccountExplicitly(account);
            }
        }
        // Removing first matters: addAccountExplicitly does not overwrite an existing account, so
        // the new token would otherwise be lost.
        addSetAccount(context, userId, token);
    }
}
