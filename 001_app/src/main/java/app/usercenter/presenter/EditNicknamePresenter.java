/*
 * Holds the account API for the nickname screen and gives EditNicknameCallback the host activity.
 */
package app.usercenter.presenter;

import app.data.ContextHolder;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;

import com.transsion.xuanniao.lib.user.center.view.EditNicknameActivity;

public class EditNicknamePresenter extends ContextHolder<EditNicknameView> {

    public AccountApi accountModel;

    public EditNicknamePresenter() {
        accountModel = new AccountApiImpl();
    }

    /**
     * Casts the context, so the view must be an EditNicknameActivity.
     */
    public final EditNicknameActivity getActivity() {
        return (EditNicknameActivity) contextProvider.getContext();
    }

}
