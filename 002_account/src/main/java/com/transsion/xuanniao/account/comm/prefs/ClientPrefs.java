/*
 * Wraps one private SharedPreferences file, and each instance holds its own Editor. Getters read
 * the file with fixed defaults: "" for strings, 0 for longs and false for booleans. Setters only
 * stage values on this instance's editor, so a value is written only when save() is called on the
 * same instance. A second instance from get() neither sees nor writes the first one's staged
 * values.
 */
package com.transsion.xuanniao.account.comm.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.xuanniao.account.api.XNApiManager;

/**
 * The app's plain settings. Setters stage values; save() writes them. "Count" and "limit" values
 * are System.currentTimeMillis() times.
 */
public class ClientPrefs {
    private static final String NAME = "xn_client_prefs";
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    private ClientPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The editor is taken once here, so all setters on this instance stage into the same batch
        // that save() applies.
        editor = prefs.edit();
    }

    /** A null context falls back to the application context XNApiManager was started with. */
    public static ClientPrefs get(Context context) {
        // Each call builds a fresh instance with an empty editor, so keep one instance from the
        // first setter through save().
        return new ClientPrefs(context != null ? context.getApplicationContext() : XNApiManager.instance().getContext());
    }

    public void save() {
        // apply updates the in-memory values at once and writes the file in the background. Later
        // reads see the change before it reaches disk, and a failed write is not reported.
        editor.apply();
    }

    /**
     * Arbitrary keys share the file with the named settings. Reusing a named key such as
     * "timeDiff" with a different type makes its typed getter throw ClassCastException.
     */
    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public String getAccountInfo() {
        return prefs.getString("accountInfo", "");
    }

    public void setAccountInfo(String value) {
        editor.putString("accountInfo", value);
    }

    public long getBindingEmailCount() {
        return prefs.getLong("bindingEmailCount", 0);
    }

    public void setBindingEmailCount(long value) {
        editor.putLong("bindingEmailCount", value);
    }

    public long getBindingPhoneCount() {
        return prefs.getLong("bindingPhoneCount", 0);
    }

    public void setBindingPhoneCount(long value) {
        editor.putLong("bindingPhoneCount", value);
    }

    public long getCaptchaLimit() {
        return prefs.getLong("captchaLimit", 0);
    }

    public void setCaptchaLimit(long value) {
        editor.putLong("captchaLimit", value);
    }

    public boolean getCloseQuick() {
        return prefs.getBoolean("closeQuick", false);
    }

    public void setCloseQuick(boolean value) {
        editor.putBoolean("closeQuick", value);
    }

    public String getCloudConfig() {
        return prefs.getString("cloudConfig", "");
    }

    public void setCloudConfig(String value) {
        editor.putString("cloudConfig", value);
    }

    public String getCountryCode() {
        return prefs.getString("countryCode", "");
    }

    public void setCountryCode(String value) {
        editor.putString("countryCode", value);
    }

    /**
     * Stays false until a true value has been staged and then saved.
     */
    public boolean getIsLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    public void setIsLoggedIn(boolean value) {
        editor.putBoolean("isLoggedIn", value);
    }

    public boolean getIsLoginTimeOut() {
        return prefs.getBoolean("isLoginTimeOut", false);
    }

    public void setIsLoginTimeOut(boolean value) {
        editor.putBoolean("isLoginTimeOut", value);
    }

    public long getLoginCount() {
        return prefs.getLong("loginCount", 0);
    }

    public void setLoginCount(long value) {
        editor.putLong("loginCount", value);
    }

    public long getLoginTimeOut() {
        return prefs.getLong("loginTimeOut", 0);
    }

    public void setLoginTimeOut(long value) {
        editor.putLong("loginTimeOut", value);
    }

    public String getPrivacyVersion() {
        return prefs.getString("privacyVersion", "");
    }

    public void setPrivacyVersion(String value) {
        editor.putString("privacyVersion", value);
    }

    public long getPwdLimit() {
        return prefs.getLong("pwdLimit", 0);
    }

    public void setPwdLimit(long value) {
        editor.putLong("pwdLimit", value);
    }

    public boolean getReadQuick() {
        return prefs.getBoolean("readQuick", false);
    }

    public void setReadQuick(boolean value) {
        editor.putBoolean("readQuick", value);
    }

    public String getTokenConfig() {
        return prefs.getString("tokenConfig", "");
    }

    public void setTokenConfig(String value) {
        editor.putString("tokenConfig", value);
    }

    public String getUserAgreementVersion() {
        return prefs.getString("userAgreementVersion", "");
    }

    public void setUserAgreementVersion(String value) {
        editor.putString("userAgreementVersion", value);
    }

    public long getVerifyAccount() {
        return prefs.getLong("verifyAccount", 0);
    }

    public void setVerifyAccount(long value) {
        editor.putLong("verifyAccount", value);
    }

    public long getVerifyEmail() {
        return prefs.getLong("verifyEmail", 0);
    }

    public void setVerifyEmail(long value) {
        editor.putLong("verifyEmail", value);
    }

    public long getVerifyPhone() {
        return prefs.getLong("verifyPhone", 0);
    }

    public void setVerifyPhone(long value) {
        editor.putLong("verifyPhone", value);
    }

    /**
     * Offset in ms that NetWorkProxy adds to System.currentTimeMillis() for the Timestamp header.
     * It is 0 when never set, which leaves the local clock unchanged.
     */
    public long getTimeDiff() {
        return prefs.getLong("timeDiff", 0);
    }

    public void setTimeDiff(long value) {
        editor.putLong("timeDiff", value);
    }
}
