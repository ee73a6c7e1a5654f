/*
 * Builds a request snapshot of device, system, locale, network, app and account details for a
 * server. generateReq fills each field from Build constants, system properties read by reflection,
 * the telephony service, a content provider and singleton managers. The reflection and
 * content-provider helpers print their exceptions and return null instead of throwing. A null
 * context leaves the context-only fields (mcc, language, appVersion, cpuId) unset, while the
 * network and account lookups still receive it.
 */
package com.transsion.xuanniao.account.model.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.xuanniao.account.api.XNApiManager;
import com.transsion.xuanniao.account.comm.net.Utils;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.NetUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

public class ConfigReq implements Serializable {
    public String versionId;
    public String osVersion;
    public String gaid;
    public String appVersion;
    public String mcc;
    public String language;
    public String brand;
    public String androidVersion;
    public String buildNumber;
    public String businessGroup;
    public String accountId;
    public String openId;
    public String cpuId;
    public String network;
    public String appId;

    public static ConfigReq generateReq(Context context) {
        ConfigReq req = new ConfigReq();
        req.osVersion = getOsVersion();
        req.gaid = DeviceInfo.getGAId();
        req.mcc = context == null ? null : getOperatorMccOrLegacy(context);
        req.language = context == null ? null : context.getResources()
                .getConfiguration().locale.getLanguage().toLowerCase();
        req.brand = Build.BRAND;
        req.androidVersion = Build.VERSION.RELEASE;
        req.buildNumber = Build.DISPLAY;
        // businessGroup is always sent as an empty string; openId and versionId are never filled
        // here.
        req.businessGroup = "";
        if (context != null)
            req.appVersion = Utils.getVersionName(context, context.getPackageName());
        req.network = NetUtils.instance().getNetworkType(context);
        AccountRes account = TeeManager.instance().getAccountInfo(context);
        // accountId stays null when no account info is stored.
        if (account != null)
            req.accountId = account.xuanniaoId;
        req.cpuId = context == null ? null : getCpuId(context);
        req.appId = XNApiManager.instance().getClientId();
        return req;
    }

    /**
     * Tries the first property and falls back to the second only when the first is null or empty;
     * the result may still be null or empty.
     */
    public static String getOsVersion() {
        String version = SystemPropertiesGet("ro.tranos.version");
        if (TextUtils.isEmpty(version)) {
            version = SystemPropertiesGet("ro.os_product.version");
        }
        return version;
    }

    /**
     * Calls the hidden SystemProperties.get(String) through reflection; any failure, such as the
     * class or method being unavailable, is printed and yields null.
     */
    public static String SystemPropertiesGet(String key) {
        String ret = null;
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method get = cl.getMethod("get", String.class);
            ret = (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getOperatorMccOrLegacy(Context mContext) {
        TelephonyManager mTelephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String operator = mTelephonyManager.getNetworkOperator();
        String mcc = null;

        // The network operator string begins with the three-digit MCC, so "62130" gives "621"; an
        // empty string or one shorter than three characters gives null.
        if (!TextUtils.isEmpty(operator)) {
            if (operator.length() > 2) {
                mcc = operator.substring(0, 3);
            }
        }
        return mcc;
    }

    @SuppressLint("all")
    public static String getCpuId(Context context) {
        Cursor cursor = null;
        String cpuId = null;
        ContentResolver cr = context.getContentResolver();
        Uri uriInfo = Uri.parse("content://com.hoffnung.DeviceInfoProvider");
        try {
            cursor = cr.query(uriInfo, null, null, null, null);
            // Reads only the first row's cpuid column; no rows or any query error gives null, and
            // the finally block closes the cursor in every case.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cpuId = cursor.getString(cursor.getColumnIndex("cpuid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cpuId;
    }
}
