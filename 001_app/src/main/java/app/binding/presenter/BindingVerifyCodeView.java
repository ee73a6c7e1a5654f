/*
 * View contract for the code step; the presenters call onCodeSent and onBindSuccess on it.
 */
package app.binding.presenter;

import app.data.ContextProvider;

public interface BindingVerifyCodeView extends ContextProvider {

    void onCodeSent();

    void onBindSuccess();

    String getCode();

}
