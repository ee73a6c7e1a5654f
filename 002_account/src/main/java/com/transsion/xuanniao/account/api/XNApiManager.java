package com.transsion.xuanniao.account.api;

import android.content.Context;

import com.transsion.xuanniao.account.BuildConfig;

/**
 * Set up once before any screen: the client id sent to the server and the host's hook for
 * setup-wizard flows (null when there is none).
 */
public class XNApiManager {
    private static final XNApiManager INSTANCE = new XNApiManager();
    private Context context;
    private String clientId;
    private IPalmIdAppJob palmIdAppJob;

    public static XNApiManager instance() {
        return INSTANCE;
    }

    public void init(Context context, String clientId, IPalmIdAppJob palmIdAppJob) {
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.palmIdAppJob = palmIdAppJob;
    }

    public Context getContext() {
        return context;
    }

    public String getClientId() {
        return clientId;
    }

    public IPalmIdAppJob getPalmIdAppJob() {
        return palmIdAppJob;
    }

    /** True when this code runs as the account app itself rather than inside another app. */
    public boolean isPalmIdApp() {
        return context != null && BuildConfig.LIBRARY_PACKAGE_NAME.equals(context.getPackageName());
    }
}
