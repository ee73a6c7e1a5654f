/*
 * Issues password requests as JSON POSTs through OkHttp without blocking: a reset with a
 * Register.Data payload, a check of one password, and a change from an old password to a new one.
 * Each method serializes its input to JSON and posts it to a path resolved by AppUtils.hostUrl,
 * using the client held by HttpClient.getInstance(context). It then returns immediately, and the
 * server's reply reaches the caller only through the JsonCallback. An exception raised while
 * building the request is printed and not rethrown, and the callback is then not called.
 */
package app.net.api.impl;

import android.content.Context;

import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.UrlBuilder;
import app.net.api.PasswordApi;
import app.util.AppUtils;

import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.model.data.Register;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Description   : Password.
 */
public class PasswordApiImpl implements PasswordApi {
    @Override
    public <T> void resetPassword(Context context, Register.Data data, JsonCallback<T> callback) {
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/password/reset");
        try {
            Request.Builder builder = new Request.Builder();
            // A null data object produces an empty-string body rather than a JSON object; the
            // request is sent regardless.
            String requestParams = "";
            if (null != data) {
                requestParams = Tson.toJson(data);
            }
            RequestBody requestBody = RequestBody.create(JSON, requestParams);
            builder.url(url);
            builder.post(requestBody);
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void checkPassword(Context context, String password, JsonCallback<T> callback) {
        Map<String, String> stringStringMap = new HashMap<>();
        // The body carries only the password field, and this method sends the value exactly as
        // given.
        stringStringMap.put("password", password);
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/password/check");
        try {
            Request.Builder builder = new Request.Builder();
            String requestParams = Tson.toJson(stringStringMap);
            RequestBody requestBody = RequestBody.create(JSON, requestParams);
            builder.url(url);
            builder.post(requestBody);
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void changePassword(Context context, String originalPassword, String password, JsonCallback<T> callback) {
        // The old and new values go in one object under originalPassword and password. HashMap
        // keeps no key order, and JSON objects do not need one.
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("originalPassword", originalPassword);
        stringStringMap.put("password", password);
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/password/change");
        try {
            Request.Builder builder = new Request.Builder();
            String requestParams = Tson.toJson(stringStringMap);
            RequestBody requestBody = RequestBody.create(JSON, requestParams);
            builder.url(url);
            builder.post(requestBody);
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
