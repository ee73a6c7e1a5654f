/*
 * Body for fingerprint bind and unbind in FingerMode: device id, fingerprint value and palm
 * account id.
 */
package com.transsion.xuanniao.account.model.data;

public class FingerReq {
    public String deviceId;
    public String finger;
    public String palmAccountId;
}
