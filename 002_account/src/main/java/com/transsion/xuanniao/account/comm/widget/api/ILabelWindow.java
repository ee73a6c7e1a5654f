/*
 * Popup contract that also attaches or detaches an IEditAddressView as its selection listener.
 */
package com.transsion.xuanniao.account.comm.widget.api;

import com.transsion.xuanniao.account.center.presenter.IEditAddressView;

public interface ILabelWindow extends IBasePopupWindow {

    void unRegisterSelectListener();

    void registerSelectListener(IEditAddressView addressView);
}
