/*
 * Handles the reply to a nickname save: a 200 code tells the view the save worked, and any other
 * code shows the server message as a toast. No loading indicator is hidden here.
 */
package app.usercenter.presenter;

import android.content.Context;

import app.data.ApiResponse;
import app.net.JsonCallback;

public class EditNicknameCallback extends JsonCallback {

    public final EditNicknamePresenter presenter;

    public EditNicknameCallback(EditNicknamePresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int requestCode, Object result, String requestUrl) {
        ApiResponse response = (ApiResponse) result;
        if (response.code == 200) {
            presenter.contextProvider.onSaveSuccess();
        } else {
            presenter.getActivity().showToast(response.message);
        }
    }

}
