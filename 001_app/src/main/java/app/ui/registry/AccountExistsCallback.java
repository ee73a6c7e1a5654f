/*
 * Handles the account-exists reply for registry step one. It hides the loading indicator first,
 * then advances to the next step on code 200, shows the localized account-exists note on 400001,
 * or shows the server's message for any other code.
 */
package app.ui.registry;

import android.content.Context;

import app.data.ApiResponse;
import app.net.JsonCallback;


public class AccountExistsCallback extends JsonCallback {
    public final RegistryStepOnePresenter presenter;

    public AccountExistsCallback(RegistryStepOnePresenter presenter, Context context, Class mClass) {
        super(context, mClass);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int code, Object d, String body) {
        // The cast assumes this callback was constructed with ApiResponse, or a subclass, as the
        // parse class.
        ApiResponse data = (ApiResponse) d;
        presenter.getActivity().hideLoading();
        if (data.code == 200) {
            presenter.contextProvider.showNextStep();
        } else if (data.code == 400001) {
            presenter.getActivity().showToast(presenter.getActivity().getResources().getString(com.transsion.xuanniao.lib.R.string.xn_account_exists_note));
        } else {
            presenter.getActivity().showToast(data.message);
        }
    }
}
