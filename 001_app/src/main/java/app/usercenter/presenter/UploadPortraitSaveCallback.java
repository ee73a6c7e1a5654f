/*
 * Handles the reply to saving the new avatar: a 200 code lets the view finish with the avatar, and
 * any other code hides the loading and shows the server message. On success the loading indicator
 * is left to the view.
 */
package app.usercenter.presenter;

import android.content.Context;

import app.data.ApiResponse;
import app.net.JsonCallback;

public class UploadPortraitSaveCallback extends JsonCallback {

    public final UploadPortraitPresenter presenter;

    public UploadPortraitSaveCallback(UploadPortraitPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int requestCode, Object result, String requestUrl) {
        ApiResponse response = (ApiResponse) result;
        if (response.code == 200) {
            presenter.contextProvider.finishWithAvatar();
        } else {
            presenter.getActivity().hideLoading();
            presenter.getActivity().showToast(response.message);
        }
    }

}
