/*
 * Holds the account data and password flag for the account security screen and answers which
 * contacts are set; AccountSecurityCheckCallback fills hasPassword before the view shows the
 * account.
 */
package app.usercenter.presenter;

import app.data.ContextHolder;
import app.net.api.PasswordApi;
import app.net.api.impl.PasswordApiImpl;

import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.user.center.view.AccountSecurityActivity;

public class AccountSecurityPresenter extends ContextHolder<AccountSecurityView> {

    public PasswordApi accountModel = new PasswordApiImpl();
    public Account.Data accountData;
    public boolean hasPassword;

    public AccountSecurityActivity getActivity() {
        return (AccountSecurityActivity) contextProvider.getContext();
    }

    /**
     * A phone counts as bound only when accountData exists and phone is neither null nor empty;
     * hasEmail applies the same test to email.
     */
    public boolean isPhoneBound() {
        return accountData != null && accountData.phone != null && !"".equals(accountData.phone);
    }

    public boolean hasEmail() {
        return accountData != null && accountData.email != null && !"".equals(accountData.email);
    }

    // 3 for a bound phone number, 2 for an e-mail address
    public int getBindType() {
        // Only null is tested, so an empty phone string still yields 3 while isPhoneBound returns
        // false; accountData must already be set.
        if (accountData.phone != null) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Unlike the two checks above, accountData is not tested for null, so call this only after the
     * data is set.
     */
    public boolean hasPhoneAndEmail() {
        return accountData.phone != null && !"".equals(accountData.phone)
                && accountData.email != null && !"".equals(accountData.email);
    }

}
