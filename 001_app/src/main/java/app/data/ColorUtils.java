/*
 * Decides whether an ARGB colour reads as light by weighting red, green and blue into a single
 * brightness value.
 */
package app.data;

import android.graphics.Color;

public class ColorUtils {
    /**
     * 判断颜色是否为浅色
     *
     * @param color 颜色
     * @return 是否为浅色
     */
    public static boolean isLightColor(int color) {
        double grayColor = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114;
        double contrast = 1.0 - grayColor / 255.0;
        // Contrast below 0.5 means gray above 127.5, e.g. white gives gray 255 and contrast 0, so
        // true; black gives contrast 1, so false.
        if (contrast < 0.5) {
            return true;
        } else {
            return false;
        }
    }
}
