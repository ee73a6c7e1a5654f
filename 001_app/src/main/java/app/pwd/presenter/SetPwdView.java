/*
 * The view that supplies the entered password and is told of success.
 */
package app.pwd.presenter;

import app.data.ContextProvider;

public interface SetPwdView extends ContextProvider {

    String getPassword();

    void onSuccess();

}
