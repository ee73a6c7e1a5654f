/*
 * View contract that UserInfoPresenter calls with the account data after each successful save.
 */
package app.usercenter.presenter;

import app.data.ContextProvider;

import com.transsion.xuanniao.lib.model.data.Account;

public interface UserInfoView extends ContextProvider {

    void onAccountLoaded(Account.Data data);

}
