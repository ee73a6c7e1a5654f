package com.transsion.xuanniao.account.comm.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Every click goes to onFastClick; onSingleClick gets it only when the previous one on this
 * listener was at least MIN_INTERVAL ms ago, so a double tap acts once.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClick;

    @Override
    public void onClick(View v) {
        onFastClick(v);
        long now = SystemClock.elapsedRealtime();
        if (lastClick == 0 || now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

    public void onFastClick(View v) {
    }
}
