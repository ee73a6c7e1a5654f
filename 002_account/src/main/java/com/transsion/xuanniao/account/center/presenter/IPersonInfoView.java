/*
 * View contract for the personal info page. It receives account data and address lists, supplies
 * the portrait file, and is told about account edits, an existing account, avatar upload success
 * and file removal.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.io.File;
import java.util.ArrayList;

/**
 * Description：个人信息展示页面
 */

public interface IPersonInfoView extends IView {

    void fillDataToPage(AccountRes accountRes);

    void modifyAccountDone();

    void accountExist();

    File getPortraitFile();

    void fillAddressesToPage(ArrayList<AddressesListRes.Address> lists);

    void removeOutFile();

    void uploadAvatarSuccess(String avatarUrl);
}
