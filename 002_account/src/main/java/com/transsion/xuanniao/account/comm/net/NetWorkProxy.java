/*
 * Builds every request to the account server from a path that UrlFactory.getUrl turns into a full
 * URL. request() adds the stored token and the clock-corrected Timestamp header to each one. All
 * requests go through one shared OkHttpClient with 30-second connect and read timeouts. GET
 * queries come from a map, and POST bodies are the Gson JSON of any object. Asynchronous calls
 * hand the NetCallBack straight to enqueue, so its methods run on an OkHttp worker thread, not the
 * main thread.
 */
package com.transsion.xuanniao.account.comm.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The one way to the account server: URL from UrlFactory.getUrl, JSON bodies with Gson, the access
 * token as "Authorization: Bearer", the corrected clock as "Timestamp". The NetCallBack itself is
 * the OkHttp callback.
 */
public class NetWorkProxy {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Context context;

    public NetWorkProxy(Context context) {
        this.context = context;
    }

    public <T> void requestGet(String path, Map<String, String> query, NetCallBack<T> callBack) {
        HttpUrl.Builder url = HttpUrl.get(UrlFactory.getUrl(path)).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                // HttpUrl percent-encodes each key and value, so callers pass raw text.
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        CLIENT.newCall(request(url.build()).get().build()).enqueue(callBack);
    }

    public <T> void requestPost(String path, Object body, NetCallBack<T> callBack) {
        CLIENT.newCall(post(path, body)).enqueue(callBack);
    }

    /** Blocking; a transport failure comes back as a 503 response, never as null. */
    public Response requestSyncPost(String path, Object body) {
        Request request = post(path, body);
        try {
            // execute blocks the calling thread. On the Android main thread it throws
            // NetworkOnMainThreadException, which this catch does not handle, so call it from a
            // worker.
            return CLIENT.newCall(request).execute();
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null".
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(503)
                    .message(String.valueOf(e.getMessage())).body(ResponseBody.create("", JSON)).build();
        }
    }

    private Request post(String path, Object body) {
        // A null body serializes to the JSON text "null".
        String json = new Gson().toJson(body);
        return request(HttpUrl.get(UrlFactory.getUrl(path))).post(RequestBody.create(json, JSON)).build();
    }

    private Request.Builder request(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url);
        String token = TeeManager.instance().getToken(context);
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        // Example: a local clock of 1000000 and a stored timeDiff of -2000 give Timestamp 998000.
        // With no stored diff, the local clock is sent unchanged.
        long now = System.currentTimeMillis() + ClientPrefs.get(context).getTimeDiff();
        return builder.header("Timestamp", String.valueOf(now));
    }
}
