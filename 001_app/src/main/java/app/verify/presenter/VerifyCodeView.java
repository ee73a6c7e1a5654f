package app.verify.presenter;

import app.data.ContextProvider;

/**
 * Supplies the phone number and receives send and check results.
 */
public interface VerifyCodeView extends ContextProvider {

    String getPhone();

    void onCodeSent();

    void onSuccess();
}
