package com.transsion.xuanniao.account.comm.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class TextViewUtils {
    /**
     * After the view is laid out, reports the longest start of text that, with suffix after it,
     * fits in maxLines lines of tv; the whole text when it fits.
     */
    public static void calculation(Context context, final TextView tv, final int maxLines, final String text,
                                   final String suffix, final Calculation cb) {
        tv.post(() -> {
            int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
            if (width <= 0 || lines(tv, text, width) <= maxLines) {
                cb.onResult(text);
                return;
            }
            int end = text.length();
            while (end > 0 && lines(tv, text.substring(0, end) + suffix, width) > maxLines) {
                end--;
            }
            cb.onResult(text.substring(0, end));
        });
    }

    private static int lines(TextView tv, String s, int width) {
        return StaticLayout.Builder.obtain(s, 0, s.length(), tv.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build().getLineCount();
    }

    public interface Calculation {
        void onResult(String text);
    }
}
