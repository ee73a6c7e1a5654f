/*
 * Handles the reply to the check made before binding a phone or e-mail address: after the loading
 * indicator is hidden, a 200 code moves the view on to verification, code 400001 opens a
 * MessageDialog whose text depends on the presenter's bindType, and any other code shows the
 * server message as a toast.
 */
package app.binding.presenter;

import android.content.Context;

import com.transsion.xuanniao.lib.R;

import app.data.ApiResponse;
import app.net.JsonCallback;
import app.widget.MessageDialog;

public class PhoneBindingCheckCallback extends JsonCallback {

    public final BindingPresenter presenter;

    public PhoneBindingCheckCallback(BindingPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int requestCode, Object result, String requestUrl) {
        ApiResponse response = (ApiResponse) result;
        presenter.getActivity().hideLoading();
        if (response.code == 200) {
            presenter.contextProvider.goToVerify();
        } else {
            // 400001: the phone or e-mail is already associated with another account
            if (response.code == 400001) {
                // bindType 3 picks the phone text; every other value, including 2, gets the e-mail
                // text.
                if (presenter.bindType == 3) {
                    String prompt = presenter.getActivity().getString(R.string.phone_associated);
                    MessageDialog dialog = new MessageDialog(presenter.getActivity());
                    dialog.message = prompt;
                    dialog.show();
                } else {
                    String prompt = presenter.getActivity().getString(R.string.email_associated);
                    MessageDialog dialog = new MessageDialog(presenter.getActivity());
                    dialog.message = prompt;
                    dialog.show();
                }
            } else {
                presenter.getActivity().showToast(response.message);
            }
        }
    }

}
