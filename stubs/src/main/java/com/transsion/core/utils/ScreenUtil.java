package com.transsion.core.utils;

import android.content.res.Resources;

/** Stand-in for the core library's screen helpers, on the system display metrics. */
public class ScreenUtil {
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWinWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
