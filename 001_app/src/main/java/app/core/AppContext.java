package app.core;

import android.content.Context;

import app.login.callback.CallbackHolder;
import app.module.DataModule;

public class AppContext {

    public CallbackHolder loginModule = new CallbackHolder();
    public DataModule dataModule;


    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first loaded.
     */
    public static AppContext getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static AppContext instance = new AppContext();
    }


    public Context getContext() {
        return null;
    }


}
