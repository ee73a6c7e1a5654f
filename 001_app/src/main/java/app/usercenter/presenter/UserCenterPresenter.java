/*
 * Holds the account API and the last loaded account data for the user center; accountData stays
 * null until UserCenterInfoCallback gets a 200 reply.
 */
package app.usercenter.presenter;

import app.data.ContextHolder;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;

import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.user.center.view.UserCenterActivity;

public class UserCenterPresenter extends ContextHolder<UserCenterView> {

    public AccountApi model;
    public Account.Data accountData;

    public UserCenterPresenter() {
        model = new AccountApiImpl();
    }

    /**
     * Casts the context, so the view must be a UserCenterActivity.
     */
    public UserCenterActivity getActivity() {
        return (UserCenterActivity) contextProvider.getContext();
    }

}
