package app.login.presenter;

import app.data.ContextProvider;

/**
 * Login screen contract: supplies the form input and performs the two exits.
 */
public interface LoginView extends ContextProvider {

    String getAreaCode();

    String getPhone();

    String getPassword();

    String getSmsCode();

    String getNickname();

    void finishLogin();

    void navigateToBindPhone();
}
