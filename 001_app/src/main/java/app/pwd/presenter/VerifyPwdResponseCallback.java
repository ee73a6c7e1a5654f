/*
 * Handles a password check answer: loading is hidden first, then code 200 calls the view's
 * onSuccess and any other code shows the server message as a toast.
 */
package app.pwd.presenter;

import android.content.Context;

import app.data.ApiResponse;
import app.net.JsonCallback;

public class VerifyPwdResponseCallback extends JsonCallback {

    public final VerifyPwdPresenter presenter;

    public VerifyPwdResponseCallback(VerifyPwdPresenter presenter, Context context, Class response) {
        super(context, response);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int state, Object data, String status) {
        ApiResponse response = (ApiResponse) data;

        // Hiding first clears the indicator whatever code comes back.
        presenter.getActivity().hideLoading();

        if(response.code == 200) {
            presenter.contextProvider.onSuccess();
        } else {
            presenter.getActivity().showToast(response.message);
        }
    }
}
