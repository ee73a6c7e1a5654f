/*
 * Marker view type for RegisterFlow; it adds nothing to ContextProvider.
 */
package app.pwd.presenter;

import app.data.ContextProvider;

public interface RegisterFlowView extends ContextProvider {
}
