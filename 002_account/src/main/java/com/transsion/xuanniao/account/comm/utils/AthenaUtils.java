/*
 * Turns login, sync, binding and profile states into short strings for analytics. Flags are "1" or
 * "0", and lists are comma-joined names each followed by a flag.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

import tech.palm.lib.utils.CloudUtils;

/** Labels for analytics events. */
public class AthenaUtils {
    public static String loginStatus(Context context) {
        return ClientPrefs.get(context).getIsLoggedIn() ? "1" : "0";
    }

    public static String synStatus(Context context) {
        return CloudUtils.isCloudSyncOn(context) ? "1" : "0";
    }

    /** Third-party login: 1 Facebook, 2 Google. */
    public static String loginBy(int thirdType) {
        return getThirdType(thirdType);
    }

    public static String loginBy(boolean byCode, boolean isPhone, boolean isEmail) {
        // Phone wins when both flags are set. For example, byCode true with only isEmail true
        // gives "code_email".
        String account = isPhone ? "phone" : isEmail ? "email" : "username";
        return (byCode ? "code_" : "password_") + account;
    }

    public static String getThirdType(int thirdType) {
        // Any other type is sent as its number, so 3 gives "3".
        return thirdType == 1 ? "facebook" : thirdType == 2 ? "google" : String.valueOf(thirdType);
    }

    public static String bindStatus(String value) {
        return TextUtils.isEmpty(value) ? "0" : "1";
    }

    public static String bindList(AccountRes account, boolean hasEmergencyContact) {
        if (account == null) {
            return "";
        }
        // Example: phone set, email empty and no emergency contact give
        // "phone1,email0,emergency0". A null account gives "".
        return "phone" + bindStatus(account.phone) + ",email" + bindStatus(account.email)
                + ",emergency" + (hasEmergencyContact ? "1" : "0");
    }

    public static String infoStatus(AccountRes account) {
        if (account == null) {
            return "";
        }
        // Gender counts as set whenever it is non-null, while the other fields need non-empty
        // text.
        return "avatar" + bindStatus(account.avatarUrl) + ",nickname" + bindStatus(account.nickname)
                + ",gender" + (account.gender == null ? "0" : "1") + ",birthday" + bindStatus(account.birthday);
    }

    public static String delCnt(int[] categories) {
        // A null array means all categories and gives "all". An empty array gives "0".
        return categories == null ? "all" : String.valueOf(categories.length);
    }

    public static String saveLocalData(ArrayList<CloudItem> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (CloudItem item : items) {
                if (item.select) {
                    // The comma goes before every category except the first, so selected A and C
                    // give "A,C". Unselected items and a null list add nothing.
                    sb.append(sb.length() == 0 ? "" : ",").append(item.category);
                }
            }
        }
        return sb.toString();
    }
}
