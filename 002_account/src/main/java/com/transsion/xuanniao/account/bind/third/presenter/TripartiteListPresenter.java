/*
 * Loads, binds and unbinds the account's Facebook and Google links through IAccountMode, and keeps
 * a local list of linked types that the view reads back. Each request shows a wait dialog. Its
 * success callback returns early if the view has detached; otherwise it hides the dialog, updates
 * the list and asks the view to redraw through fillDataToPage. Retries reissue the same request
 * with the same arguments. attachView must run before any request, because activity() reaches the
 * screen through the attached view, and the two flags are plain state the activity sets and reads.
 */
package com.transsion.xuanniao.account.bind.third.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;
import com.transsion.xuanniao.account.model.data.TripartiteListRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;

import java.util.ArrayList;
import java.util.Iterator;

import tech.palm.lib.athena.AthenaImpl;

public class TripartiteListPresenter extends BasePresenter<ITripartiteListView> {
    private IAccountMode accountMode;
    /**
     * Entries keyed by thirdType; stays null until a load or a bind succeeds, and the isBound
     * checks read null as nothing linked.
     */
    private ArrayList<TripartiteListRes.Tripartite> thirdPartyList;
    /**
     * Only stored here; the activity reads it to choose between the unlink confirmation and the
     * safety note.
     */
    private boolean havePhoneOrEmail;
    private String accountId;
    /**
     * Set true after a successful bind or unbind, or by the activity after a phone or email
     * result; nothing here resets it, and the activity turns it into RESULT_OK when closing.
     */
    private boolean operationSuccess = false;

    public TripartiteListPresenter() {
        accountMode = new AccountMode();
    }

    /**
     * A successful load replaces the whole local list with result.tripartite, dropping entries
     * added locally by earlier binds.
     */
    public void getThird() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        accountMode.getThirdBindInfo(activity(), new NetCallBack<TripartiteListRes>(activity(),
                TripartiteListRes.class) {
            @Override
            public void onSuccess(int code, TripartiteListRes result, String tag) {
                if (!isViewAttached()) return;
                activity().hideWaitDialog();
                thirdPartyList = result.tripartite;
                getIView().fillDataToPage();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                // Retrying calls getThird again, which shows the wait dialog afresh.
                getThird();
            }
        });
    }

    // thirdType: 1 = Facebook, 2 = Google
    public void binding(final ThirdBindReq bindReq) {
        // The string form of thirdType is given to the callback as its tag; onSuccess decides on
        // the tag it receives, not on bindReq.
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        accountMode.thirdBind(activity(),
                bindReq, new NetCallBack<BaseData>(activity(), String.valueOf(bindReq.thirdType), BaseData.class) {
                    @Override
                    public void onSuccess(int code, BaseData result, String tag) {
                        if (!isViewAttached()) return;
                        // As used in this class, 1 marks a bind (unbind passes 0), the third
                        // argument is 1 for success and 0 for failure, and the last carries the
                        // failure code or an empty string.
                        AthenaImpl.getInstance(activity()).bingTpResult(1, AthenaUtils.getThirdType(bindReq.thirdType),1,"");
                        activity().hideWaitDialog();
                        setOperationSuccess(true);
                        // A bind can succeed before any list was loaded, so the list is created
                        // here; the new entry is added locally without reloading, and no duplicate
                        // check is made.
                        if (thirdPartyList == null) thirdPartyList = new ArrayList<>();
                        // Tag "1" adds a Facebook entry; any other tag adds an entry with
                        // thirdType 2, so tag "2" marks Google as bound.
                        if (String.valueOf(1).equals(tag)){
                            TripartiteListRes.Tripartite facebook = new TripartiteListRes.Tripartite();
                            facebook.thirdType = 1;
                            thirdPartyList.add(facebook);
                        }else{
                            TripartiteListRes.Tripartite google = new TripartiteListRes.Tripartite();
                            google.thirdType = 2;
                            thirdPartyList.add(google);
                        }
                        getIView().fillDataToPage();
                    }

                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) return;
                        binding( bindReq);
                    }

                    @Override
                    public void onFailed(BaseData data, String tag) {
                        if (!isViewAttached()) return;
                        AthenaImpl.getInstance(activity()).bingTpResult(1, AthenaUtils.getThirdType(bindReq.thirdType),0,String.valueOf(data.code));
                        // Only this code is handled here: the wait dialog is hidden and the view
                        // names the app, Facebook for type 1 and Google for type 2, with no dialog
                        // for other types. Every other code goes to the base handler.
                        if (data.code == NetworkConstants.THIRD_BOUND) {//绑定已存在的账号时。
                            activity().hideWaitDialog();
                            if (bindReq.thirdType == 1){
                                getIView().showBindError("Facebook");
                            } else if (bindReq.thirdType == 2){
                                getIView().showBindError("Google");
                            }
                        } else {
                            super.onFailed(data,tag);
                        }
                    }
                });
    }

    /**
     * On success every local entry whose thirdType string equals the callback tag is removed, so
     * duplicates left by repeated binds all go.
     */
    public void unbound(final int thirdType) {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        accountMode.thirdUnbind(activity(), thirdType, new NetCallBack<BaseData>(activity(), String.valueOf(thirdType), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if (!isViewAttached()) return;
                AthenaImpl.getInstance(activity()).bingTpResult(0, AthenaUtils.getThirdType(thirdType),1,"");
                activity().hideWaitDialog();
                setOperationSuccess(true);
                if (thirdPartyList != null) {
                    // Removal goes through the iterator so the list can shrink during the walk
                    // without ConcurrentModificationException.
                    Iterator<TripartiteListRes.Tripartite> iterator = thirdPartyList.iterator();
                    while (iterator.hasNext()) {
                        TripartiteListRes.Tripartite item = iterator.next();
                        if (String.valueOf(item.thirdType).equals(tag))
                            iterator.remove();
                    }
                }
                getIView().fillDataToPage();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                unbound(thirdType);
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                // Unlike the bind path, the base failure handling runs first, before the attached
                // check; the bingTpResult report follows only while the view is attached.
                super.onFailed(data, tag);
                if (!isViewAttached()) return;
                AthenaImpl.getInstance(activity()).bingTpResult(0, AthenaUtils.getThirdType(thirdType),0,String.valueOf(data.code));
            }
        });
    }

    /**
     * Needs an attached view whose getContext() is a TripartiteListActivity; any other context
     * fails the cast with ClassCastException.
     */
    private TripartiteListActivity activity() {
        return (TripartiteListActivity) getIView().getContext();
    }

    public boolean isHavePhoneOrEmail() {
        return havePhoneOrEmail;
    }

    public void setHavePhoneOrEmail(boolean havePhoneOrEmail) {
        this.havePhoneOrEmail = havePhoneOrEmail;
    }

    /**
     * Linear scan for thirdType 1; a null or empty list gives false.
     */
    public boolean isBoundFacebook() {
        if (thirdPartyList != null) {
            for (int i = 0; i < thirdPartyList.size(); i++) {
                if (1 == thirdPartyList.get(i).thirdType)
                    return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isBoundFacebook, for thirdType 2.
     */
    public boolean isBoundGoogle() {
        if (thirdPartyList != null) {
            for (int i = 0; i < thirdPartyList.size(); i++) {
                if (2 == thirdPartyList.get(i).thirdType)
                    return true;
            }
        }
        return false;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isOperationSuccess() {
        return operationSuccess;
    }

    public void setOperationSuccess(boolean operationSuccess) {
        this.operationSuccess = operationSuccess;
    }
}
