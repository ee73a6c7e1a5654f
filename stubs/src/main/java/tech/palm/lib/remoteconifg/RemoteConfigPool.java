package tech.palm.lib.remoteconifg;

import android.content.Context;

/** Stand-in for the host's remote-config client: switches are settings (system properties), off by default. */
public class RemoteConfigPool {
    private static final RemoteConfigPool INSTANCE = new RemoteConfigPool();

    public static RemoteConfigPool getInstance(Context context) {
        return INSTANCE;
    }

    public boolean getSettingRedPointSwitchOn() {
        return Boolean.getBoolean("setting.redpoint");
    }
}
