package app.usercenter.presenter;

import app.data.ContextProvider;

import com.transsion.xuanniao.lib.model.data.Account;

/**
 * View contract. displayAccount runs once the password check returns 200.
 */
public interface AccountSecurityView extends ContextProvider {

    void displayAccount(Account.Data data);

}
