/*
 * View callback through which the help center presenter delivers the loaded policy.
 */
package com.transsion.xuanniao.account.help.presenter;

import com.transsion.xuanniao.account.comm.mvpbase.IView;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface IHelpCenterView extends IView {
    void getPolicySuccess(PolicyRes policyRes);
}
