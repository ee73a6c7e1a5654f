/*
 * Lets the presenter read the login form and end the screen, either by finishing or by moving to
 * phone binding.
 */
package app.login.presenter;

import app.data.ContextProvider;

public interface LoginView extends ContextProvider {

    String getUserName();

    String getPhone();

    String getPassword();

    String getSmsCode();

    String getEmail();

    void finishLogin();

    void navigateToBindPhone();
}
