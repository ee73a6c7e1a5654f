/*
 * Callbacks the presenter uses to redraw the bound list and report bind conflicts.
 */
package com.transsion.xuanniao.account.bind.third.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface ITripartiteListView extends IView {
    void fillDataToPage();

    void showBindError(String app);
}
