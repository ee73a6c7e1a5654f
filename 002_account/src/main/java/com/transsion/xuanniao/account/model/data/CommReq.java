package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.tee.CipherHelper;
import com.transsion.xuanniao.account.comm.tee.TeeManager;

import java.nio.charset.StandardCharsets;

/**
 * The body of a request that has a "-crypt" twin. Without a trusted execution environment it is
 * the payload itself; with one, the payload encrypted by the request's cipher and its verifyId.
 */
public class CommReq {
    public String requestData;
    public String verifyId;

    public static Object generateReq(Context context, CipherHelper helper, Object body) throws Exception {
        if (!TeeManager.instance().isTeeEnable()) {
            return body;
        }
        CommReq req = new CommReq();
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        req.requestData = Base64.encodeToString(helper.encrypt(json), Base64.NO_WRAP);
        req.verifyId = helper.getVerifyId();
        return req;
    }
}
