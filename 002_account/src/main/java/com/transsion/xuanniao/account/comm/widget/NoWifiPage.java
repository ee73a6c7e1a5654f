/*
 * A full-screen white panel with a message and a button that calls a reload callback set by the
 * screen. show adds it over an activity's content view and dismiss removes it. Both check the
 * current parent, so calling either one twice does nothing.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

/** A "no network" page laid over an activity's content, with a reload button. */
public class NoWifiPage extends LinearLayout {
    private Reload reload;

    public NoWifiPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(android.R.color.white, null));
        // Being clickable makes the panel take every touch, so views underneath cannot be tapped
        // while it is shown.
        setClickable(true);
        TextView text = new TextView(context);
        text.setText(R.string.xn_net_unavailable);
        addView(text);
        Button button = new Button(context);
        button.setText(R.string.xn_reload);
        button.setOnClickListener(v -> {
            if (reload != null) {
                reload.onReload();
            }
        });
        addView(button);
    }

    public void setReload(Reload reload) {
        this.reload = reload;
    }

    public void show(Activity activity) {
        // Adding a view that already has a parent throws IllegalStateException, so a second show
        // is skipped.
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss(Activity activity) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public interface Reload {
        void onReload();
    }
}
