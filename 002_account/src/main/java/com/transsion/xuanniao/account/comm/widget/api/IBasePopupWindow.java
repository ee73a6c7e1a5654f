/*
 * Popup contract: set a width value, then show it against an anchor view.
 */
package com.transsion.xuanniao.account.comm.widget.api;

import android.view.View;

public interface IBasePopupWindow {
    void setWindowWidthValue(int width);

    void showPopupWindow(boolean isBottom, View anchor);
}
