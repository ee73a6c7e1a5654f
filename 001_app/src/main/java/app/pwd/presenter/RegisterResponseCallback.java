/*
 * Handles a register answer for a SetPwdPresenter: the loading indicator is hidden, then code 200
 * calls the view's onSuccess and any other code shows the server message as a toast.
 */
package app.pwd.presenter;

import android.content.Context;

import app.net.JsonCallback;

import com.transsion.xuanniao.lib.model.data.Register;

public class RegisterResponseCallback extends JsonCallback {

    public final SetPwdPresenter presenter;

    public RegisterResponseCallback(SetPwdPresenter presenter, Context context, Class response) {
        super(context, response);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int state, Object data, String status) {
        Register response = (Register) data;

        // Hidden before the branch so it clears on success and failure alike.
        presenter.getActivity().hideLoading();

        if(response.code == 200) {
            presenter.contextProvider.onSuccess();
        } else {
            presenter.getActivity().showToast(response.message);
        }
    }
}
