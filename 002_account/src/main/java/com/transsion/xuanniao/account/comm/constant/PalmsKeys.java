package com.transsion.xuanniao.account.comm.constant;

import android.content.Context;
import android.content.Intent;

/** Tells listening apps that the account state changed (sign-in, tokens, profile). */
public class PalmsKeys {
    public static final String ACTION_ACCOUNT_CHANGED = "com.palm.id.action.ACCOUNT_CHANGED";
    public static final String EXTRA_FROM_HOST = "fromHost";

    /** fromHost: the change was made by a host app embedding the account code, not the account app. */
    public static void notifyChange(Context context, boolean fromHost) {
        context.sendBroadcast(new Intent(ACTION_ACCOUNT_CHANGED).putExtra(EXTRA_FROM_HOST, fromHost));
    }
}
