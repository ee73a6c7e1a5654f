/*
 * Signs the user out locally. clearLogin blanks the stored access and refresh tokens in
 * TeeManager, then marks ClientPrefs as logged out and saves it. It drops the system account entry
 * if account info is still present, and asks ICloudManager to clear cloud data only when
 * isPalmIdApp() is true. Finally it turns AthenaImpl off.
 */
package com.transsion.xuanniao.account.login.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.provider.SettingManager;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.cloud.ICloudManager;

public class LoginManager {
    public static void clearLogin(Context context) {
        TeeManager.instance().saveToken("");
        TeeManager.instance().saveRefreshToken("");
        ClientPrefs clientPrefs = ClientPrefs.get(context);
        clientPrefs.setIsLoggedIn(false);
        clientPrefs.save();
        // Account info is read after the tokens are blanked, and removeSetAccount runs only when
        // getAccountInfo returns non-null.
        AccountRes accountRes = TeeManager.instance().getAccountInfo(context);
        if (accountRes != null) {
            SettingManager.removeSetAccount(context);
        }
        if (XNApiManager.instance().isPalmIdApp()) {
            clearCloudData(context);
        }
        AthenaImpl.getInstance(context).enableAthena(false);
    }

    private static void clearCloudData(Context mContext) {
        // The callback only logs the outcome and ignores the failure code, so clearLogin neither
        // waits for nor reacts to the cloud result.
        ICloudManager.Instance().clearCloudData(mContext,true,null,new ICloudManager.IClearDataCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("clearCloudData onSuccess");
            }

            @Override
            public void onFailure(int i) {
                LogUtils.d("clearCloudData onFailure");
            }
        });
    }
}
