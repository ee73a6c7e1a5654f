package app.ui.registry;

import app.data.ContextProvider;

public interface RegistryStepTwoView extends ContextProvider {

    String getTarget();

    /**
     * Called on a 200 code reply, before the ticket is stored.
     */
    void onCodeSent();

    void onVerifySuccess();

}
