/*
 * The view that supplies the account to check and is called back when the check answers code
 * 400001.
 */
package app.verify.presenter;

import app.data.ContextProvider;

public interface VerifyAccountView extends ContextProvider {

    String getAccount();

    void onAccountNotExists();

}
