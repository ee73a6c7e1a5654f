/*
 * Returns obj as type T when it is an instance of clz, and null otherwise; a null obj also gives
 * null, and a null clz is logged and gives null.
 */
package com.transsion.xuanniao.account.comm.utils;

public final class CastUtils {
    private final static String TAG = "CastUtils";

    public static <T> T cast(Object obj, Class<T> clz) {
        if (clz == null) {
            com.transsion.core.log.LogUtils.i(TAG, "class is null");
            return null;
        }
        return clz.isInstance(obj) ? clz.cast(obj) : null;
    }
}
