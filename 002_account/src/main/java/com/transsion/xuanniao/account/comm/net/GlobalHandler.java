/*
 * Posts runnables onto the main thread's queue from any thread, through one shared Handler bound
 * to the main looper.
 */
package com.transsion.xuanniao.account.comm.net;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler. */
public class GlobalHandler {
    private static final GlobalHandler INSTANCE = new GlobalHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GlobalHandler getInstance() {
        return INSTANCE;
    }

    public void runInMain(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        // The delay runs on the uptime clock, so time spent in deep sleep does not count toward
        // it.
        handler.postDelayed(runnable, delayMillis);
    }
}
