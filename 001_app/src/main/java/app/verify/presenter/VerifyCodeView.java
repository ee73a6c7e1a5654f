package app.verify.presenter;

import app.data.ContextProvider;

/**
 * Supplies the entered code and receives send and check results.
 */
public interface VerifyCodeView extends ContextProvider {

    String getCode();

    void onCodeSent();

    void onSuccess();
}
