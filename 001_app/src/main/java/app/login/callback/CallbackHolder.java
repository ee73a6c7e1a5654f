/*
 * Holds one mutable LoginCallback reference, kept by AppContext as loginModule.
 */
package app.login.callback;

public class CallbackHolder {
    public LoginCallback callback;
}
