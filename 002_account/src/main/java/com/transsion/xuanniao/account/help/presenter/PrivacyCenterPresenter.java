/*
 * Loads policy data for the privacy center behind a wait dialog without caching, so each getPolicy
 * call sends a new AboutMode request. The tag given to getPolicy goes into the NetCallBack, and
 * the view receives the flag that onSuccess gets, together with the data, so it can tell which
 * request finished.
 */
package com.transsion.xuanniao.account.help.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.model.IAboutMode;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.impl.AboutMode;

public class PrivacyCenterPresenter extends BasePresenter<IPrivacyCenterView> {

    /**
     * Tag values for getPolicy.
     */
    public final String TAG_USAGE = "usage";
    public final String TAG_POLICY = "Policy";

    public void getPolicy(String tag) {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        IAboutMode aboutMode = new AboutMode();
        // The request itself is the same for every tag; only the callback carries the tag.
        aboutMode.getPolicy(activity(), LanguageUtils.getLocalLanguage(activity()),
                new NetCallBack<PolicyRes>(activity(), tag, PolicyRes.class) {
                    @Override
                    public void onSuccess(int code, PolicyRes data, String flag) {
                        if (!isViewAttached()) {
                            return;
                        }
                        activity().hideWaitDialog();
                        getIView().getPolicySuccess(data, flag);
                    }

                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) {
                            return;
                        }
                        // A retry sends the request again with the same tag.
                        getPolicy(tag);
                    }
                });


    }

    /**
     * The view's context must be a PrivacyCenterActivity, or this cast throws.
     */
    private PrivacyCenterActivity activity() {
        return (PrivacyCenterActivity) getIView().getContext();
    }
}
