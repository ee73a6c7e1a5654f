/*
 * Starts the second step of an avatar change: the first reply carries an avatar value and an
 * upload URL, the avatar is kept on the presenter, and the cropped image from the view is sent by
 * PUT to that URL with OkHttp. The upload result goes to the presenter's PortraitUploadCallback,
 * which saves the avatar to the account; a non-200 first reply ends the loading and shows the
 * server message.
 */
package app.usercenter.presenter;

import android.content.Context;

import com.transsion.xuanniao.lib.model.data.Avatar;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.net.JsonCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadAvatarCallback extends JsonCallback {

    public final UploadPortraitPresenter presenter;

    public UploadAvatarCallback(UploadPortraitPresenter portraitPresenter, Context activity, Class clazz) {
        super(activity, clazz);
        presenter = portraitPresenter;
    }

    @Override
    public void onResult(int requestCode, Object result, String requestUrl) {
        Avatar avatar = (Avatar) result;
        if (avatar.code == 200) {
            // Stored before the upload so PortraitUploadCallback can send it once the file is
            // accepted.
            presenter.avatarUrl = avatar.data.avatar;
            OkHttpClient okHttpClient;
            String url = avatar.data.uploadUrl;
            File uploadFile = presenter.contextProvider.getCroppedFile();
            // Each upload builds its own client, and each of the 60-second limits applies to one
            // phase: connect, write or read.
            okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            // upload the image file to the returned url, then save the new avatar
            MediaType MEDIA_TYPE_INPUT_STREAM = MediaType.parse("application/octet-stream");
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_INPUT_STREAM, uploadFile);
            Request request = new Request.Builder()
                    .url(url).put(fileBody).build();
            // enqueue runs the call on OkHttp's own threads, so the callback has to switch to the
            // UI thread for any view work.
            okHttpClient.newCall(request).enqueue(presenter.new PortraitUploadCallback());
        } else {
            presenter.getActivity().hideLoading();
            presenter.getActivity().showToast(avatar.message);
        }
    }

}
