package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;

import java.util.ArrayList;

/**
 * The remote config. The helpers read the copy saved in ClientPrefs (timeStamp = when it came).
 * cloudClientConfigs is a list of {key, value}; keys read: captchaOpen ("true" forces the captcha
 * on password login), privacyVersion, agreementVersion, support (text), refreshHours.
 */
public class CloudConfigRes {
    private static final long DEFAULT_REFRESH = 24 * 60 * 60 * 1000L;

    public ArrayList<Item> cloudClientConfigs;
    public long timeStamp;
    public long sysTime;
    public long validPeriod;

    private static CloudConfigRes saved(Context context) {
        String json = ClientPrefs.get(context).getCloudConfig();
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, CloudConfigRes.class);
    }

    private static String value(Context context, String key) {
        CloudConfigRes res = saved(context);
        if (res != null && res.cloudClientConfigs != null) {
            for (Item item : res.cloudClientConfigs) {
                if (key.equals(item.key) && item.value != null) {
                    return item.value;
                }
            }
        }
        return "";
    }

    public static boolean needRefresh(Context context) {
        CloudConfigRes res = saved(context);
        if (res == null) {
            return true;
        }
        String hours = value(context, "refreshHours");
        long period = TextUtils.isEmpty(hours) ? DEFAULT_REFRESH : Long.parseLong(hours) * 60 * 60 * 1000L;
        return System.currentTimeMillis() - res.timeStamp > period;
    }

    public static boolean captchaOpen(Context context) {
        return "true".equals(value(context, "captchaOpen"));
    }

    public static long getValidPeriod(Context context) {
        CloudConfigRes res = saved(context);
        return res == null ? 0 : res.validPeriod;
    }

    public static String privacyVersion(Context context) {
        return value(context, "privacyVersion");
    }

    public static String support(Context context) {
        return value(context, "support");
    }

    /** Records that the user agreed to the current privacy policy and user agreement. */
    public static void privacyAgree(Context context) {
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.setPrivacyVersion(privacyVersion(context));
        prefs.setUserAgreementVersion(value(context, "agreementVersion"));
        prefs.save();
    }

    /** A newer privacy policy or user agreement than the one agreed to. */
    public static boolean privacyNeedAgree(Context context) {
        ClientPrefs prefs = ClientPrefs.get(context);
        String privacy = privacyVersion(context);
        String agreement = value(context, "agreementVersion");
        return (!TextUtils.isEmpty(privacy) && !privacy.equals(prefs.getPrivacyVersion()))
                || (!TextUtils.isEmpty(agreement) && !agreement.equals(prefs.getUserAgreementVersion()));
    }

    public static class Item {
        public String key;
        public String value;
    }
}
