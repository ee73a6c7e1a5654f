package app.binding.presenter;

import app.data.ContextProvider;

/**
 * View contract for binding. goToVerify runs after a 200 reply.
 */
public interface BindingView extends ContextProvider {

    String getAccountInput();

    void goToVerify();

}
