/*
 * Implements IStoreManager on top of ClientPrefs. The keys "account" and "config" are sent to
 * dedicated ClientPrefs accessors, and every other key goes through the generic
 * putString/getString. Each save writes at once through prefs.save().
 */
package com.transsion.xuanniao.account.comm.tee;

import android.content.Context;

import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;

public class SpStoreManager implements IStoreManager {
    private final Context context;

    public SpStoreManager(Context ctx) {
        context = ctx;
    }

    @Override
    public void saveString(String key, String value) {
        ClientPrefs prefs = ClientPrefs.get(context);
        // The same routing appears in loadString, so a value saved under "account" or "config" is
        // read back from the same dedicated slot.
        if ("account".equals(key)) {
            prefs.setAccountInfo(value);
        } else if ("config".equals(key)) {
            prefs.setTokenConfig(value);
        } else {
            prefs.putString(key, value);
        }
        // Called after every write, so a single saveString call is complete and does not rely on a
        // later flush.
        prefs.save();
    }

    @Override
    public void saveStringPersist(String key, String value) {
        ClientPrefs prefs = ClientPrefs.get(context);
        prefs.putString(key, value);
        prefs.save();
    }

    @Override
    public String loadString(String key) {
        ClientPrefs prefs = ClientPrefs.get(context);
        if ("account".equals(key)) {
            return prefs.getAccountInfo();
        } else if ("config".equals(key)) {
            return prefs.getTokenConfig();
        } else {
            // A missing generic key reads back as "", never null.
            return prefs.getString(key, "");
        }
    }

    @Override
    public String sign(Context context, byte[] value) {
        return "";
    }

    @Override
    public String genKeyId(Context context) {
        return "";
    }

    @Override
    public String exportSignatureKey(Context context) {
        return "";
    }
}
