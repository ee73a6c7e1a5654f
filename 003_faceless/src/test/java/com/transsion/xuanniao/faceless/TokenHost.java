/*
 * Prepares, under Robolectric, a device where package com.rlk.mi is installed with the given
 * versionCode and enabled flag, AccountProvider is registered under its authority, and a user is
 * signed in with the given token. The tests call it before they start TestActivity.
 */
package com.transsion.xuanniao.faceless;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import com.rlk.misdk.account.AccountProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part under Robolectric: the token app installed, its provider registered, a user signed in. */
final class TokenHost {
    private TokenHost() {
    }

    static Context install(int versionCode, boolean enabled, String signedInToken) {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.rlk.mi";
        pi.versionCode = versionCode;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.rlk.mi";
        pi.applicationInfo.enabled = enabled;
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        ProviderInfo info = new ProviderInfo();
        info.authority = AccountProvider.AUTHORITY;
        Robolectric.buildContentProvider(AccountProvider.class).create(info);
        // A null token signs the user out, so the provider answers the token query with a cursor
        // that has no row.
        AccountProvider.signIn(signedInToken);
        return ctx;
    }
}
