/*
 * Requests and checks one-time codes for a fixed scene, sending each request as a JSON POST
 * through OkHttp without blocking. The scene code is set once in the constructor and included in
 * every request. acquireCode asks the server to send a code. verifyCode then submits the entered
 * code together with a ticket, so the caller must keep the ticket from the acquire response and
 * pass it back. Replies reach the caller only through the JsonCallback; an exception while
 * building a request is printed and the callback is skipped.
 */
package app.net.api.impl;

import android.content.Context;

import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.UrlBuilder;
import app.util.AppUtils;

import com.transsion.json.Tson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class VerificationApi {

    /**
     * This field is public and mutable, so a change affects every later request made by this
     * instance.
     */
    public String sceneCode;

    public VerificationApi(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public <T> void acquireCode(Context context, String account, int accountType, String type, JsonCallback<T> callback) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("sceneCode", sceneCode);
        String key = AppUtils.getAccountType(accountType);
        // The account's JSON key comes from AppUtils.getAccountType, so the key changes with
        // accountType.
        stringStringMap.put(key, account);
        stringStringMap.put("type", type);
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/verification/acquire");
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

    public <T> void verifyCode(Context context, String account, int accountType, String type, String ticket, String code, JsonCallback<T> callback) {
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("sceneCode", sceneCode);
        String key = AppUtils.getAccountType(accountType);
        stringStringMap.put(key, account);
        stringStringMap.put("type", type);
        // On top of the fields acquireCode sends, verifyCode adds the entered code and the ticket.
        stringStringMap.put("code", code);
        stringStringMap.put("ticket", ticket);
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/verification/verify");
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
