/*
 * Login result contract: onSuccess takes an info string, onError a code and message.
 */
package app.login.callback;

public interface LoginCallback {
    void onSuccess(String info);

    void onError(int code, String msg);
}
