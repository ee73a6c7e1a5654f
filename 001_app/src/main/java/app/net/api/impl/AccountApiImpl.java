/*
 * Sends account requests through OkHttp without blocking: an existence check and an update, both
 * POSTing JSON bodies, and a GET that fetches the account. Each method resolves its path with
 * AppUtils.hostUrl, enqueues the call on the client held by HttpClient.getInstance(context), and
 * returns at once. Results arrive only through the JsonCallback, which enqueue requires to be an
 * OkHttp Callback. An exception while building or enqueuing is printed and swallowed, and the
 * callback is then never invoked.
 */
package app.net.api.impl;

import android.content.Context;

import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.UrlBuilder;
import app.net.api.AccountApi;
import app.util.AppUtils;

import com.transsion.json.Tson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Description   : Account.
 */
public class AccountApiImpl implements AccountApi {
    @Override
    public <T> void checkAccountExists(Context context, int accountType, String account, JsonCallback<T> callback) {
        // The body is a one-entry JSON object; its key comes from AppUtils.getAccountType for the
        // given type and its value is the account string.
        Map<String, String> stringStringMap = new HashMap<>();
        String key = AppUtils.getAccountType(accountType);
        stringStringMap.put(key, account);
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/account/exist");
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
    public <T> void getAccount(Context context, JsonCallback<T> callback) {
        String url = AppUtils.hostUrl("/xuanniao/account/get");
        try {
            Request.Builder builder = new Request.Builder();
            // No verb is set on the builder, so OkHttp sends a GET. The URL first passes through
            // UrlBuilder.appendParams with no parameter map.
            builder.url(new UrlBuilder().appendParams(url, null));
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> void updateAccount(Context context, Object account, JsonCallback<T> callback) {
        MediaType JSON = UrlBuilder.JSON;
        String url = AppUtils.hostUrl("/xuanniao/account/update");
        try {
            Request.Builder builder = new Request.Builder();
            // A null account yields an empty-string body, which is still POSTed with the JSON
            // media type.
            String requestParams = "";
            if (null != account) {
                requestParams = Tson.toJson(account);
            }
            RequestBody requestBody = RequestBody.create(JSON, requestParams);
            builder.url(url);
            builder.post(requestBody);
            HttpClient.getInstance(context).client.newCall(builder.build()).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
