/*
 * Sends the two authorization-code calls as JSON POSTs through one shared OkHttp client. The
 * public methods differ only in the path they give to post, which resolves it with UrlFactory,
 * serialises params with Gson and copies the headers on. The call is enqueued, so the caller
 * returns at once and the callback runs later on an OkHttp worker thread.
 */
package com.transsion.xuanniao.account.auth.presenter;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.net.UrlFactory;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The OAuth calls of PalmAuthActivity: the given headers, the parameters as a JSON body; the
 * activity reads the raw reply in its own callback.
 */
public class AuthPresenter {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    public void getAuthCode(Map<String, String> header, Map<String, Object> params, Callback callback) {
        post(UrlFactory.PATH_AUTH_CODE, header, params, callback);
    }

    public void getAuthCodeConfirm(Map<String, String> header, Map<String, Object> params, Callback callback) {
        post(UrlFactory.PATH_AUTH_CODE_CONFIRM, header, params, callback);
    }

    private void post(String path, Map<String, String> header, Map<String, Object> params, Callback callback) {
        Request.Builder builder = new Request.Builder().url(UrlFactory.getUrl(path))
                .post(RequestBody.create(new Gson().toJson(params), JSON));
        for (Map.Entry<String, String> e : header.entrySet()) {
            // Headers with a null value are left out, because the OkHttp builder does not accept a
            // null header value.
            if (e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        client.newCall(builder.build()).enqueue(callback);
    }
}
