package com.transsion.widgetslib.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for the OS widget library's icon table: platform icons. */
public class Utils {
    public static int mCloseIcon = android.R.drawable.ic_menu_close_clear_cancel;

    public static Drawable getPlatformIcon(int id) {
        return Resources.getSystem().getDrawable(id, null);
    }
}
