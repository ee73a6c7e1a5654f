/*
 * Request body sending a public key together with its key id and the device id.
 */
package com.transsion.xuanniao.account.model.data;

public class ApplyKeyReq {
    public String publicKey1061;
    public String keyId;
    public String deviceId;
}
