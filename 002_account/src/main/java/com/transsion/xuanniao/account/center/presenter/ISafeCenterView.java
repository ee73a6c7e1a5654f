/*
 * View contract for the security center. It shows account state and an emergency contact, and is
 * told when fingerprint binding succeeds, with an sgid, or when unbinding succeeds.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;

/**
 * Description：安全中心状态
 */

public interface ISafeCenterView extends IView {
    void fillDataToPage(AccountRes account);

    void showEmergencyContact(EmergencyListRes.Emergency emergency);

    void fingerBindSuccess(String sgid);

    void fingerUnbindSuccess();
}
