/*
 * Holds the state for binding a phone number or e-mail address: the account API used for requests,
 * a country code that starts as "86", and bindType, which PhoneBindingCheckCallback reads to pick
 * its dialog text.
 */
package app.binding.presenter;

import app.data.ContextHolder;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;

import com.transsion.xuanniao.lib.user.binding.view.BindingInfoActivity;

public class BindingPresenter extends ContextHolder<BindingView> {

    public AccountApi model;
    public String countryCode;
    // 3 binds a phone number, any other value an e-mail address
    public int bindType;

    public BindingPresenter() {
        model = new AccountApiImpl();
        countryCode = "86";
    }

    /**
     * Casts the provider's context, so the view must be hosted by a BindingInfoActivity or a
     * ClassCastException is thrown.
     */
    public BindingInfoActivity getActivity() {
        return (BindingInfoActivity) contextProvider.getContext();
    }

}
