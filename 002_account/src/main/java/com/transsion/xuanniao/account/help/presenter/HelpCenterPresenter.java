/*
 * Loads the help center policy through AboutMode, in the device's local language, behind a wait
 * dialog, and keeps the first successful result in policyRes. Later getPolicy calls hand that
 * cached result straight to the view, with no dialog and no request.
 */
package com.transsion.xuanniao.account.help.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.model.IAboutMode;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.impl.AboutMode;

public class HelpCenterPresenter extends BasePresenter<IHelpCenterView> {
    private PolicyRes policyRes;

    public void getPolicy() {
        if (policyRes != null) {
            getIView().getPolicySuccess(policyRes);
            return;
        }
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        IAboutMode aboutMode = new AboutMode();
        aboutMode.getPolicy(activity(), LanguageUtils.getLocalLanguage(activity()),
                new NetCallBack<PolicyRes>(activity(), PolicyRes.class) {
                    @Override
                    public void onSuccess(int code, PolicyRes data, String tag) {
                        // If the view has detached, the result is neither shown nor cached and the
                        // dialog is not hidden here, so the next getPolicy sends a new request.
                        if (!isViewAttached()) {
                            return;
                        }
                        activity().hideWaitDialog();
                        policyRes = data;
                        getIView().getPolicySuccess(data);
                    }

                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) {
                            return;
                        }
                        // A retry calls getPolicy again, showing a fresh wait dialog, unless the
                        // view has detached.
                        getPolicy();
                    }
                });


    }

    /**
     * The view's context must be a HelpCenterActivity, or this cast throws.
     */
    private HelpCenterActivity activity() {
        return (HelpCenterActivity) getIView().getContext();
    }
}
