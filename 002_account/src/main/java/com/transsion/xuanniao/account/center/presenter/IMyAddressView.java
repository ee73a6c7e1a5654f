/*
 * View contract for the address list page, which receives the fetched addresses to display.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

/**
 * Description：地址管理
 */

public interface IMyAddressView extends IView {
    void fillDataToPage(ArrayList<AddressesListRes.Address> lists);
}
