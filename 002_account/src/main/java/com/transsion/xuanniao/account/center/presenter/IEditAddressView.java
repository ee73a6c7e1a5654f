/*
 * View contract for the address editor. Its getters give the presenter the current form values,
 * and its callbacks report success, list selection and popup closing.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;

public interface IEditAddressView extends IView {

    String getUserName();

    String getAddressDetail();

    String getPhone();

    String getProvince();

    String getDistrict();

    String getPostalCode();

    boolean getDefaultFlag();

    void onSuccess();

    void setSelectValue(int position);

    void onClosePopupWindow();
}
