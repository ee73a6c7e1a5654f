/*
 * Builds a registration request from the account, verification data and password, and POSTs it as
 * JSON through OkHttp. The reply reaches the JsonCallback asynchronously.
 */
package app.net.api.impl;

import android.content.Context;

import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.UrlBuilder;
import app.net.api.RegistrationApi;
import app.util.AppUtils;

import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Description   : Registration.
 * 注册
 */
public class RegistrationApiImpl implements RegistrationApi {

    /**
     * RegistrationApi does not declare this method, so callers need a RegistrationApiImpl
     * reference to reach it.
     */
    public <T> void register(Context context, String account, int accountType, VerificationCode.Data verification, String password, JsonCallback<T> callback) {
        Register.Data data = new Register.Data();
        data.verification = verification;
        // Account type 3 stores the account as phone and type 2 as email. Any other type leaves
        // both unset, so only the password and verification reach the server.
        if (accountType == 3) {
            data.phone = account;
        } else if (accountType == 2) {
            data.email = account;
        }
        data.password = password;
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/registration/register");
        try {
            Request.Builder builder = new Request.Builder();
            String requestParams = Tson.toJson(data);
            RequestBody requestBody = RequestBody.create(JSON, requestParams);
            builder.url(url);
            builder.post(requestBody);
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
