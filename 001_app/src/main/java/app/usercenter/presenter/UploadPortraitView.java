package app.usercenter.presenter;

import app.data.ContextProvider;

import java.io.File;

/**
 * getCroppedFile supplies the image sent as the upload body.
 */
public interface UploadPortraitView extends ContextProvider {

    File getCroppedFile();

    void finishWithAvatar();

}
