/*
 * Lazily created singleton whose Handler runs posted work on the main looper; JsonCallback posts
 * its results and errors through it.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class InstanceHolder {
        public static MainThread instance = new MainThread();
    }
}
