/*
 * View contract for the user center. It shows account data with a url, supplies the portrait file,
 * and reacts to logout success, a privacy update prompt and file removal.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

/**
 * Description：用户中心包含个人信息展示、注销/切换、编辑、隐私政策等
 */

public interface IUserCenterView extends IView {
    void logoutSuccess();

    void fillDataToPage(AccountRes accountRes, String url);

    File getPortraitFile();

    void showPrivacyUpdate();

    void removeOutFile();
}
