/*
 * Step-three view contract: supplies the password, handles registration success.
 */
package app.ui.registry;

import app.data.ContextProvider;

public interface RegistryStepThreeView extends ContextProvider {

    String getPassword();

    void onRegisterSuccess();

}
