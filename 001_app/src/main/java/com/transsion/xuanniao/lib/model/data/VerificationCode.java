package com.transsion.xuanniao.lib.model.data;

import app.data.ApiResponse;

import java.io.Serializable;

/**
 * Response type whose serializable Data carries code, ticket and type strings; LoginBySms and
 * Register.Data embed this Data.
 */
public class VerificationCode extends ApiResponse {
    public Data data;

    public static class Data implements Serializable {
        public String code;
        public String ticket;
        public String type;
    }
}
