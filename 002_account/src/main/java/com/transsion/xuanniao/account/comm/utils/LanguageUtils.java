/*
 * Returns the xn_language string resource, so its value follows whichever locale-specific resource
 * the device selects; it returns an empty string when the Context has no Resources.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.content.Context;
import android.content.res.Resources;

import com.transsion.xuanniao.account.R;

public class LanguageUtils {

    public static String getLocalLanguage(Context context) {
        Resources resources = context.getResources();
        if (resources != null) {
            return resources.getString(R.string.xn_language);
        }
        return "";
    }
}
