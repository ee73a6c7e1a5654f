/*
 * Backs the clear-data and logout screen. It lists the cloud sync categories, sends the logout
 * request and answers questions about the stored account. The first call among havePwd,
 * havePhoneOrEmail, getAccountId and getAccount loads the account from TeeManager into a field
 * that all of them then share. setHavePwd writes back only if that load has already happened. The
 * activity comes from the attached view's context, and each network callback first checks that the
 * view is still attached.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Process;
import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.model.ILoginMode;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;
import com.transsion.xuanniao.account.model.impl.LoginMode;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.utils.CloudUtils;

/**
 * Description：注销解绑/清空相关数据
 */

public class ClearDataPresenter extends BasePresenter<IClearDataView> {
    private ILoginMode loginMode = new LoginMode();
    private AccountRes account;
    /**
     * Stays null until the cloud sync cursor is non-null. After that the built list is reused on
     * every call.
     */
    private ArrayList<CloudItem> items ;
    /**
     * Only stored and returned here; callers set and read this flag.
     */
    private boolean isLogTimeout;

    /**
     * Reads string_id and category from each cursor row as ints, so a non-numeric value throws
     * NumberFormatException. Rows with category 3 are dropped. If the cursor is null, the method
     * returns null and tries the query again on the next call.
     */
    @SuppressLint("all")
    public ArrayList<CloudItem> getDataItems(){
        if(items == null) {
            Cursor cursor = CloudUtils.getAllCloudSyncState(activity());
            if (cursor != null) {
                items = new ArrayList<>();
                while (cursor.moveToNext()) {
                    CloudItem cloudItem = new CloudItem();
                    String id = cursor.getString(cursor.getColumnIndex("string_id"));
                    String category = cursor.getString(cursor.getColumnIndex("category"));
                    cloudItem.resId = Integer.parseInt(id);
                    cloudItem.category = Integer.parseInt(category);
                    // category 3 is not listed
                    if (3 != cloudItem.category) {
                        items.add(cloudItem);
                    }
                }
            }
        }
        return items;
    }

    public void logout() {
        // The wait dialog is hidden in onSuccess; onFailed and onRetry do not hide it.
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        LogUtils.d("logout Pid:"+ Process.myPid()+"Tid:"+Process.myTid());
        loginMode.logout(activity(),new NetCallBack<BaseData>(activity(), BaseData.class) {

            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if(!isViewAttached()) {
                    return;
                }
                LogUtils.d("onSuccess Pid:"+ Process.myPid()+"Tid:"+Process.myTid());
                if(activity() != null) {
                    // Reports logout result 1 with an empty message. onFailed reports 0 with the
                    // server code.
                    AthenaImpl.getInstance(activity()).logoutResult(1, "");
                    activity().hideWaitDialog();
                }
                if(getIView() != null) {
                    getIView().logoutSuccess();
                }
            }

            @Override
            public void onFailed(BaseData data,String tag) {
                // The base failure handling runs first, then the result is reported, but only
                // while the view is attached.
                super.onFailed(data,tag);
                if(!isViewAttached()) {
                    return;
                }
                if(activity() != null) {
                    AthenaImpl.getInstance(activity()).logoutResult(0, String.valueOf
                            (data.code));
                }
            }

            @Override
            public void onRetry() {
                if(!isViewAttached()) {
                    return;
                }
                // A retry repeats the whole logout, which shows the wait dialog again before it
                // resends.
                logout();
            }
        });
    }

    /**
     * Returns false when no account info can be loaded.
     */
    public boolean havePwd() {
        if(account == null) {
            account = TeeManager.instance().getAccountInfo(activity());
        }
        if(account != null){
            return account.existPassword;
        }
        return false;
    }

    /**
     * Has no effect until the account has been loaded. Otherwise it updates the cached object and
     * saves it through TeeManager.
     */
    public void setHavePwd(boolean havePwd){
        if(account != null) {
            account.existPassword = havePwd;
            TeeManager.instance().saveAccountInfo(activity(), account);
        }
    }

    public boolean havePhoneOrEmail() {
        if(account == null) {
            account = TeeManager.instance().getAccountInfo(activity());
        }
        if(account != null){
            // True if either the email or the phone is non-empty.
            return !TextUtils.isEmpty(account.email) || !TextUtils.isEmpty(account.phone);
        }
        return false;
    }

    /**
     * Returns null once the view is detached, so the callbacks check isViewAttached before they
     * use it.
     */
    private ClearDataActivity activity() {
        if (getIView() != null) {
            return (ClearDataActivity) getIView().getContext();
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when there is no account.
     */
    public String getAccountId(){
        if(account == null) {
            account = TeeManager.instance().getAccountInfo(activity());
        }
        if(account != null){
            return account.username;
        }
        return "";
    }

    public boolean isLogTimeout() {
        return isLogTimeout;
    }

    public void setLogTimeout(boolean logTimeout) {
        isLogTimeout = logTimeout;
    }

    public AccountRes getAccount(){
        if(account == null) {
            account = TeeManager.instance().getAccountInfo(activity());
        }
        return account;
    }
}
