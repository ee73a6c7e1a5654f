/*
 * Marker view type for RegisterStep, adding nothing to ContextProvider.
 */
package app.pwd.presenter;

import app.data.ContextProvider;

public interface RegisterStepView extends ContextProvider {
}
