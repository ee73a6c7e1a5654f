package tech.palm.lib.account;

import android.content.Context;
import android.util.Log;

/** Stand-in for the host's account manager library: logout only records that the host was told. */
public class XNManager {
    private static final XNManager INSTANCE = new XNManager();
    private int logoutCount;

    public static XNManager getInstance() {
        return INSTANCE;
    }

    public void logout(Context context) {
        logoutCount++;
        Log.i("XNManager", "host told to log out");
    }

    public int getLogoutCount() {
        return logoutCount;
    }
}
