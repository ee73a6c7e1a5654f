/*
 * Marker view type for VerifyAccountData, adding nothing to ContextProvider.
 */
package app.verify.presenter;

import app.data.ContextProvider;

public interface VerifyAccountRequestView extends ContextProvider {

}
