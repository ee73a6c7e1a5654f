/*
 * Stores the access and refresh tokens, the cached profile as Gson JSON, the key-upload config and
 * the fingerprint id as strings in a SpStoreManager, making a fresh store on each call. Methods
 * without a context use the application context from XNApiManager, and those with a context fall
 * back the same way on null. NetWorkProxy reads the token for every request it builds, so a newly
 * saved token takes effect on the next request.
 */
package com.transsion.xuanniao.account.comm.tee;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

/**
 * Keeps the tokens, the cached profile, the key-upload config and the fingerprint id in the
 * IStoreManager backend. This device has no trusted execution environment, so isTeeEnable() is
 * false: requests go to the plain paths and are neither signed nor encrypted.
 */
public class TeeManager {
    private static final TeeManager INSTANCE = new TeeManager();
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private final Gson gson = new Gson();

    public static TeeManager instance() {
        return INSTANCE;
    }

    private IStoreManager store(Context context) {
        // Nothing is cached here, so every read goes back to the backend.
        return new SpStoreManager(context != null ? context : XNApiManager.instance().getContext());
    }

    public boolean isTeeEnable() {
        return false;
    }

    public String getToken(Context context) {
        return store(context).loadString(KEY_TOKEN);
    }

    public void saveToken(String token) {
        store(null).saveString(KEY_TOKEN, token);
    }

    public String getRefreshToken() {
        return store(null).loadString(KEY_REFRESH_TOKEN);
    }

    public void saveRefreshToken(String token) {
        store(null).saveString(KEY_REFRESH_TOKEN, token);
    }

    public AccountRes getAccountInfo(Context context) {
        String json = store(context).loadString(KEY_ACCOUNT);
        // Returns null when nothing or "" is stored, so callers must check before reading fields.
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, AccountRes.class);
    }

    public void saveAccountInfo(Context context, AccountRes accountRes) {
        // A null profile is stored as "", which getAccountInfo then reads back as null.
        store(context).saveString(KEY_ACCOUNT, accountRes == null ? "" : gson.toJson(accountRes));
    }

    public void saveConfig(Config config) {
        store(null).saveString(KEY_CONFIG, gson.toJson(config));
    }

    public boolean getIsKeyUploaded() {
        String json = store(null).loadString(KEY_CONFIG);
        // False when no config has ever been saved.
        return !TextUtils.isEmpty(json) && gson.fromJson(json, Config.class).isKeyUploaded;
    }

    public String getFingerprint(Context context) {
        return store(context).loadString(KEY_FINGERPRINT);
    }

    public void saveFingerprint(Context context, String fingerprint) {
        store(context).saveString(KEY_FINGERPRINT, fingerprint);
    }

    public String exportSignatureKey(Context context) {
        return store(context).exportSignatureKey(context);
    }

    public String genKeyId(Context context) {
        return store(context).genKeyId(context);
    }

    public CipherHelper generateCipher() throws Exception {
        // Each call makes a new random AES key, so the same CipherHelper must decrypt the reply to
        // the request it encrypted.
        return new CipherHelper();
    }
}
