/*
 * Response type whose Data has one boolean, exist, which stays false when not set.
 */
package com.transsion.xuanniao.lib.model.data;

import app.data.ApiResponse;

public class Pwd extends ApiResponse {
    public Data data;

    public static class Data {
        public boolean exist;
    }
}
