package app.account.sdk.core.comm.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * onDirectClick runs on every click; onViewClick only when 500 ms have passed since the last one it
 * took, so a double tap starts an action once.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL = 500;
    public long lastClickTime;

    @Override
    public void onClick(View v) {
        onDirectClick(v);
        long now = SystemClock.uptimeMillis();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onViewClick(v);
        }
    }

    public void onDirectClick(View v) {
    }

    public void onViewClick(View v) {
    }
}
