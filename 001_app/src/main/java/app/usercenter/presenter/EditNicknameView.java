package app.usercenter.presenter;

import app.data.ContextProvider;

/**
 * View contract for the nickname screen. onSaveSuccess follows a 200 reply.
 */
public interface EditNicknameView extends ContextProvider {

    String getNickname();

    void onSaveSuccess();

}
