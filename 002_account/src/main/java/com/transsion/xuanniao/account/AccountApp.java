package com.transsion.xuanniao.account;

import android.app.Application;

import com.transsion.xuanniao.account.api.XNApiManager;

/**
 * The account app's start: XNApiManager knows the client id before any screen, service or provider
 * runs. This app has no setup-wizard host, so the host hook stays null.
 */
public class AccountApp extends Application {
    public static final String CLIENT_ID = "palm-id-app";

    @Override
    public void onCreate() {
        super.onCreate();
        XNApiManager.instance().init(this, CLIENT_ID, null);
    }
}
