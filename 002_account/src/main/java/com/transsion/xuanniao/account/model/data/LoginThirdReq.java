/*
 * Write-only body set through setters. LoginMode.loginByThird passes it through
 * CommReq.generateReq, so with TEE enabled it travels encrypted inside requestData.
 */
package com.transsion.xuanniao.account.model.data;

/** Third-party login body: thirdType 1 Facebook, 2 Google. */
public class LoginThirdReq {
    private int thirdType;
    private String thirdToken;
    private int extraInfo;

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public void setExtraInfo(int extraInfo) {
        this.extraInfo = extraInfo;
    }
}
