package app.usercenter.presenter;

import app.data.ContextProvider;

import com.transsion.xuanniao.lib.model.data.Account;

/**
 * showAccount receives the data just stored in accountData.
 */
public interface UserCenterView extends ContextProvider {

    void showAccount(Account.Data data);

}
