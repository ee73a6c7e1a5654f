/*
 * View contract for step one: supplies the entered account and advances.
 */
package app.ui.registry;

import app.data.ContextProvider;

public interface RegistryStepOneView extends ContextProvider {

    String getAccount();

    void showNextStep();

}
