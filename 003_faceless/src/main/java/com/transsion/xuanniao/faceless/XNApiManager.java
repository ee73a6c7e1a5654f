/*
 * Process-wide singleton that reads a token from another app's content provider. init must run
 * before getToken, because the token read and the package checks all use the stored context.
 * getToken queries the provider only when the target package is installed, enabled, and has a
 * versionCode above VERSION_BOUNDARIES. Otherwise, and also on an empty cursor or any query error,
 * it returns an empty string.
 */
package com.transsion.xuanniao.faceless;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

public class XNApiManager {

    private Context context;
    private String appId;
    private String channel;
    private Listeners listeners;

    public void init(Context context, String appId, String channel){
        // Stores the application context rather than the caller's context, so the long-lived
        // singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * This holder class is loaded on the first instance() call, so the single instance is created
     * lazily, with thread safety from class initialization.
     */
    static class SingletonInnerHolder {
        static XNApiManager instance = new XNApiManager();
    }

    // commonly used singleton mode
    public static XNApiManager instance() {
        return SingletonInnerHolder.instance;
    }

    public String getToken() {
        if(haveNewApk(context)){
            try {
                Cursor cursor = context.getContentResolver().query(AppConfig.URI_SDK_TOKEN, null,
                        null,
                        null, null, null);
                // A null or empty cursor means there is no token: close the cursor if one exists,
                // then return an empty string.
                if (cursor == null || cursor.getCount() <= 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return "";
                }
                // Only the first row is read, and the token column is located by name.
                cursor.moveToNext();
                String token = cursor.getString(cursor.getColumnIndex(AppConfig.KEY_TOKEN));
                cursor.close();
                return token;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static final int VERSION_BOUNDARIES = 10000;
    private static final String PKG_NAME = "com.rlk.mi";
    // 判断是否存在新包
    public boolean haveNewApk(Context context) {
        // Both checks must pass in order: first the package is installed and enabled, then its
        // versionCode exceeds the boundary.
        if(!haveNewApk(context, PKG_NAME)){
            return false;
        }
        if(!isNewApk(context)){
            return false;
        }
        return true;
    }

  /**
   * 1. 是否安装
   * 2. 是否可用
   */
  private boolean haveNewApk(Context context, String pkgName){
      if (pkgName == null || pkgName.isEmpty()) {
          return false;
      }
      ApplicationInfo applicationInfo;
      try {
          applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
          // A missing package raises NameNotFoundException and counts as unavailable; an installed
          // but disabled package is also rejected.
          if(applicationInfo == null || !applicationInfo.enabled){
              return false;
          }
      } catch (PackageManager.NameNotFoundException e) {
          return false;
      }
      return true;
  }
    /**
     * 根据 versionCode 判断是否存在新包
     * 存在，一定要大于 XNApiManager.VERSION_BOUNDARIES
     *
     */
    public boolean isNewApk(Context context) {
        // The comparison is strict: a versionCode of exactly 10000, or the 0 that a failed lookup
        // returns, does not count as new.
        return getVersionCode(context, PKG_NAME) > VERSION_BOUNDARIES;
    }

    public static int getVersionCode(Context context, String packageName) {
        PackageManager packageManager;
        PackageInfo packageInfo;
        // Stays 0 when the package is missing or any lookup error occurs, and callers treat 0 as
        // not new.
        int versionCode = 0;
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private Listeners getListeners() {
        return listeners;
    }
    public Context getContext() {
        return context;
    }
}
