/*
 * Wraps CountDownTimer so that a total set by init can be started again or cancelled, and tracks
 * whether a count is running. Ticks and the natural end go to one listener.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.os.CountDownTimer;

/** A restartable countdown ticking every second. */
public class CountHelper {
    private final CountListener listener;
    private CountDownTimer timer;
    private long total;
    private boolean counting;

    public CountHelper(CountListener listener) {
        this.listener = listener;
    }

    public void init(long totalMillis) {
        // Cancels any running timer first, so a new total never leaves an old count ticking.
        clearCount();
        total = totalMillis;
    }

    public void startCount() {
        // Cancelling before creating a new timer keeps at most one timer alive per helper.
        clearCount();
        counting = true;
        timer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                counting = false;
                listener.countFinish();
            }
        }.start();
    }

    public void clearCount() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Clearing never calls countFinish; only a natural end reports it.
        counting = false;
    }

    public boolean isCounting() {
        return counting;
    }

    public interface CountListener {
        void onTick(long millisUntilFinished);

        void countFinish();
    }
}
