/*
 * Response type whose serializable Data holds phone, email, password, a boxed Long accountId that
 * can stay null, and a nested VerificationCode.Data.
 */
package com.transsion.xuanniao.lib.model.data;

import app.data.ApiResponse;

import java.io.Serializable;

public class Register extends ApiResponse{
    public Data data;

    public static class Data implements Serializable {
        public String phone;
        public String email;
        public String password;
        public Long accountId;
        public VerificationCode.Data verification;
    }

}
