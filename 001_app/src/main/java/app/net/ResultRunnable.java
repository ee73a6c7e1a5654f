/*
 * Runnable posted to the main thread that hands parsed data to its JsonCallback's onResult with
 * status 0 and the callback's tag.
 */
package app.net;

public class ResultRunnable implements Runnable {
    public final Object data;
    public final JsonCallback callback;

    public ResultRunnable(JsonCallback jsonCallback, Object data) {
        this.callback = jsonCallback;
        this.data = data;
    }

    @Override
    public void run() {
        //noinspection unchecked
        callback.onResult(0, data, callback.tag);
    }
}
