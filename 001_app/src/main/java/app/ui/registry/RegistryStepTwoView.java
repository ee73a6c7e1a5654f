/*
 * Step-two view: supplies the entered code and reacts when the code is sent and verified.
 */
package app.ui.registry;

import app.data.ContextProvider;

public interface RegistryStepTwoView extends ContextProvider {

    String getSmsCode();

    void onCodeSent();

    void onVerifySuccess();

}
