/*
 * Response type whose serializable Data carries token and refreshToken strings, username,
 * password, phone, email, and a long endTime.
 */
package com.transsion.xuanniao.lib.model.data;

import app.data.ApiResponse;

import java.io.Serializable;

public class Login extends ApiResponse {
    public Data data;

    public static class Data implements Serializable{
        public String token;
        public String refreshToken;
        public String username;
        public String password;
        public String phone;
        public String email;
        public long endTime;
    }
}
