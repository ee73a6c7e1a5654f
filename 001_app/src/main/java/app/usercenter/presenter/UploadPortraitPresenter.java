/*
 * Drives the avatar upload for the portrait screen. It holds the account API and avatarUrl, which
 * UploadAvatarCallback fills before the file upload, and its inner PortraitUploadCallback reacts
 * to that upload. A successful upload saves the avatar through updateAccount with
 * UploadPortraitSaveCallback; a failed one shows a toast and ends the loading on the UI thread.
 */
package app.usercenter.presenter;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.Account;
import com.transsion.xuanniao.lib.user.center.view.UploadPortraitActivity;

import java.io.IOException;

import app.data.ApiResponse;
import app.data.ContextHolder;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UploadPortraitPresenter extends ContextHolder<UploadPortraitView> {

    public AccountApi model;
    /**
     * Starts empty and is set from the first reply before the file upload begins.
     */
    public String avatarUrl = "";

    public UploadPortraitPresenter() {
        model = new AccountApiImpl();
    }

    public final UploadPortraitActivity getActivity() {
        return (UploadPortraitActivity) contextProvider.getContext();
    }

    /**
     * An inner class, so it can read the outer contextProvider, model and avatarUrl; OkHttp calls
     * it off the UI thread.
     */
    public class PortraitUploadCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            String.valueOf(e);
            // Read once into a local so the null check and the use that follows see the same
            // reference.
            UploadPortraitView view = contextProvider;
            if (view == null) return;
            ((UploadPortraitActivity) view.getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    // the view may have been detached meanwhile
                    if (contextProvider != null) {
                        getActivity().showToast(getActivity().getString(R.string.upload_img_failed));
                        getActivity().hideLoading();
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Only the status is read, so the response is closed at once.
            response.close();
            UploadPortraitView view = contextProvider;
            // the view may have been detached meanwhile
            if (view == null) return;
            // Only a 2xx status leads to the account update; any other status counts as a failed
            // upload.
            if (response.isSuccessful()) {
                UploadPortraitPresenter presenter = UploadPortraitPresenter.this;
                // A fresh Data object with just the avatar field set here is sent.
                Account.Data data = new Account.Data();
                data.avatar = presenter.avatarUrl;
                UploadPortraitActivity activity = presenter.getActivity();
                UploadPortraitSaveCallback saveCallback = new UploadPortraitSaveCallback(presenter, presenter.getActivity(), ApiResponse.class);
                // Started from the OkHttp thread; UploadPortraitSaveCallback then finishes the
                // screen on success or ends the loading on failure.
                presenter.model.updateAccount(activity, data, saveCallback);
            } else {
                // A non-2xx upload shows the failure toast and ends the loading.
                ((UploadPortraitActivity) view.getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        if (contextProvider != null) {
                            getActivity().showToast(getActivity().getString(R.string.upload_img_failed));
                            getActivity().hideLoading();
                        }
                    }
                });
            }
        }
    }

}
