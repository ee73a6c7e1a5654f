package app.net.api;

import android.content.Context;

import app.net.JsonCallback;

/**
 * Description   : Account.
 */
public interface AccountApi {
    <T> void checkAccountExists(Context context, int accountType, String account, JsonCallback<T> callback);

    <T> void getAccount(Context context, JsonCallback<T> callback);

    <T> void updateAccount(Context context, Object account, JsonCallback<T> callback);
}
