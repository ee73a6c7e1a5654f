/*
 * View callback that receives the loaded policy together with the tag the request carried.
 */
package com.transsion.xuanniao.account.help.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface IPrivacyCenterView extends IView {
    void getPolicySuccess(PolicyRes policyRes, String tag);
}
