/*
 * Holds the calling app's sign-in parameters; toMap gives client_id, state and package_name, and
 * leaves out appSign.
 */
package com.transsion.palmsdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the sign-in SDK's parameters of the calling app (package, app id, signature, state). */
public class PalmAuthParam {
    private final String pkgName;
    private final String appid;
    private final String appSign;
    private final String state;

    public PalmAuthParam(String pkgName, String appid, String appSign, String state) {
        this.pkgName = pkgName;
        this.appid = appid;
        this.appSign = appSign;
        this.state = state;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getState() {
        return state;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("client_id", appid);
        map.put("state", state);
        map.put("package_name", pkgName);
        return map;
    }
}
