package app.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values: tokens, the account JSON, the signing-cert hash and the logged-in flag.
 */
public class PreferenceStore {

    public static PreferenceStore instance;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public String tokenKey = "token";
    public String refreshTokenKey = "refresh_token";
    public String accountKey = "account";
    public String signKey = "sign";
    public String loggedInKey = "logged_in";

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("xn_account", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    public void putString(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.putString(key, value);
    }

    /**
     * Writes what the editor holds; the next write opens a new editor.
     */
    public void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
