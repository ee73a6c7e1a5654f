/*
 * Adapts OkHttp's Callback to typed results: a successful body is parsed with Tson into the
 * requested class and handed to onResult on the main thread through ResultRunnable, while failures
 * become a toast on the calling BaseActivity. onFailure and onResponse run on OkHttp's worker
 * thread, so every UI step is posted through MainThread's handler. Subclasses implement onResult
 * and get the tag given at construction.
 */
package app.net;

import android.content.Context;

import com.transsion.json.Tson;
import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class JsonCallback<T> implements Callback {

    public String tag;
    public Class<T> type;
    public Context context;

    public JsonCallback(Context context, String tag, Class<T> responseType) {
        this.tag = tag;
        this.type = responseType;
        this.context = context;
    }

    /**
     * The tag stays null with this constructor, so onResult receives null as its tag.
     */
    public JsonCallback(Context context, Class<T> responseType) {
        this.type = responseType;
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Both branches report status 1 and differ only in message: a socket timeout versus any
        // other I/O failure.
        if (e instanceof SocketTimeoutException) {
            showError(1, context.getString(R.string.xn_request_timeout));
        } else {
            showError(1, context.getString(R.string.xn_net_unavailable));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException { // 子线程。
        if (response.isSuccessful()) {
            try {
                // The body is read fully into a string; a read or parse exception is reported as a
                // parse error with the HTTP code, and onResult is not called.
                final String result = response.body().string();
                final T data = Tson.fromJson(result, type);
                MainThread.InstanceHolder.instance.mainHandler.post(new ResultRunnable(this, data));
            } catch (Exception e) {
                showError(response.code(), context.getString(R.string.xn_data_parse_error));
            }
        } else {
            // A non-2xx response is closed without reading its body, then reported with its HTTP
            // code.
            response.close();
            showError(response.code(), context.getString(R.string.xn_net_unavailable));
        }
    }

    public abstract void onResult(int status, T data, String tag);

    public final void showError(final int status, final String errorMsg) {
        MainThread.InstanceHolder.instance.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Errors surface only when the context is a BaseActivity, which hides its loading
                // view and shows the toast; for any other context the error is dropped.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                    ((BaseActivity) context).showToast(errorMsg);

                }
            }
        });
    }

}
