/*
 * Presenter for the first registry step; it holds the account API and the chosen account type and
 * country code.
 */
package app.ui.registry;

import app.data.ContextHolder;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;

import com.transsion.xuanniao.lib.registry.view.RegistryStepOneActivity;

public class RegistryStepOnePresenter extends ContextHolder<RegistryStepOneView> {

    public AccountApi accountApi;

    /**
     * Defaults to 3, which the registration and verification code treat as phone and SMS.
     */
    public int accountType = 3;
    public String countryCode = "86";

    public RegistryStepOnePresenter() {
        accountApi = new AccountApiImpl();
    }

    public final RegistryStepOneActivity getActivity() {
        return (RegistryStepOneActivity) contextProvider.getContext();
    }

}
