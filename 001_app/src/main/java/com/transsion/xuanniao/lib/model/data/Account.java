/*
 * Response type for account profile data. It extends ApiResponse and adds a Data record of profile
 * strings, an int gender and a boolean states. Only the nested Data is declared Serializable here.
 */
package com.transsion.xuanniao.lib.model.data;

import app.data.ApiResponse;

import java.io.Serializable;

public class Account extends ApiResponse {
    public Data data;

    public static class Data implements Serializable {
        public String nickname;
        public String profession;
        public int gender;
        public String avatar;
        public String birthday;
        public String country;
        public String state;
        public String city;
        public String phone;
        public String email;
        public boolean states;
    }
}
