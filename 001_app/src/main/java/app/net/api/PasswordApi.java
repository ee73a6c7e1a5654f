package app.net.api;

import android.content.Context;

import app.net.JsonCallback;

import com.transsion.xuanniao.lib.model.data.Register;

/**
 * Description   : Password.
 */
public interface PasswordApi {
    <T> void resetPassword(Context context, Register.Data data, JsonCallback<T> callback);

    <T> void checkPassword(Context context, String password, JsonCallback<T> callback);

    <T> void changePassword(Context context, String originalPassword, String password, JsonCallback<T> callback);
}
