/*
 * Handles the JSON reply to a binding request: the loading indicator is hidden first on every
 * reply, then a 200 code reports success to the view and any other code shows the server message
 * as a toast.
 */
package app.binding.presenter;

import android.content.Context;

import app.data.ApiResponse;
import app.net.JsonCallback;

public class BindingVerifyCodeCallback extends JsonCallback {

    public final BindingVerifyCodePresenter presenter;

    public BindingVerifyCodeCallback(BindingVerifyCodePresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int requestCode, Object result, String requestUrl) {
        ApiResponse response = (ApiResponse) result;
        presenter.getActivity().hideLoading();
        if (response.code == 200) {
            presenter.contextProvider.onBindSuccess();
        } else {
            presenter.getActivity().showToast(response.message);
        }
    }

}
