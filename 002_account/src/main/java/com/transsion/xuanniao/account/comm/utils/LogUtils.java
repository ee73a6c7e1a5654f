/*
 * Writes debug logs under a single fixed tag; the Object overload turns its argument into JSON
 * with a new Gson instance on each call, which the String overload skips.
 */
package com.transsion.xuanniao.account.comm.utils;

import android.util.Log;

import com.google.gson.Gson;

public class LogUtils {

    public static final String LOG_TAG = "com.palm.id.log";

    public static void d(String msg) {
        Log.d(LOG_TAG, msg);
    }

    public static void d(Object o) {
        Gson gson = new Gson();
        Log.d(LOG_TAG, gson.toJson(o));
    }
}
