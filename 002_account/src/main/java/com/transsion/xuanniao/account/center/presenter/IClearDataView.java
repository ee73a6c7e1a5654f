/*
 * View contract for the clear-data screen, notified once logout succeeds.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IClearDataView extends IView {
    void logoutSuccess();
}
