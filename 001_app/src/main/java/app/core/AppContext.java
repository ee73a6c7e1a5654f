package app.core;

import android.content.Context;

import app.login.callback.CallbackHolder;
import app.module.DataModule;

public class AppContext {

    public CallbackHolder loginModule = new CallbackHolder();
    public DataModule dataModule;
    public Context context;


    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first loaded.
     */
    public static AppContext getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        public static AppContext instance = new AppContext();
    }


    /**
     * The calling app initialises the SDK with its context; the application context is kept.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }


}
