/*
 * Public static strings for a content-provider authority, path and package, joined into a content
 * URI when the class loads.
 */
package app.login;

import android.net.Uri;

public class LoginProvider {
    public static String authority = "com.transsion.unified.login.provider";
    public static String path = "unified_login";
    public static String passportPackage = "com.transsion.passport";

    static {
        Uri.parse("content://" + LoginProvider.authority + "/" + LoginProvider.path);
    }

}
