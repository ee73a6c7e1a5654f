/*
 * Wraps an encrypted, signed server response and offers three steps for using it. checkSign
 * verifies responseSign against the SHA-256 of the Base64-decoded responseData. dataJson decrypts
 * that same data into a JSON string, and isSafe checks that JSON's verifyId against the one the
 * caller expects.
 */
package com.transsion.xuanniao.account.model.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.utils.RSAEncryptUtil;
import com.transsion.xuanniao.account.comm.utils.Sha256Utils;

import java.io.Serializable;

public class EncryptRes implements Serializable {
    /** 返回数据,使用cipher解密 **/
    public String responseData;
    /** 签名,用服务端公钥校验responseData的SHA-256摘要 **/
    public String responseSign;

    public boolean checkSign() {
        // Returns false when either field is empty or when any decode, hash or verification step
        // throws.
        if (!TextUtils.isEmpty(responseData) && !TextUtils.isEmpty(responseSign)) {
            try {
                byte[] responseBytes = RSAEncryptUtil.base64Decode(responseData);
                byte[] sha = Sha256Utils.getSHA256(responseBytes);

                return RSAEncryptUtil.checkSignature(sha, responseSign,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String dataJson(CipherHelper cipherHelper) {
        try {
            if (cipherHelper == null) {
                return "";
            }
            // Decodes from Base64 before decrypting; a null helper or any failure returns an empty
            // string, and the bytes become text in the platform default charset.
            byte[] bytes = cipherHelper.decrypt(RSAEncryptUtil.base64Decode(responseData));
            return new String(bytes);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public boolean isSafe(String dataJson, String verifyId) {
        if (!TextUtils.isEmpty(dataJson)) {
            Gson gson = new Gson();
            BaseEncryptRes data = gson.fromJson(dataJson, BaseEncryptRes.class);
            // A response without a verifyId, or empty JSON, counts as safe; only a verifyId that
            // is present but different returns false.
            if (!TextUtils.isEmpty(data.verifyId)) {
                return TextUtils.equals(data.verifyId, verifyId);
            }
        }

        return true;
    }
}
