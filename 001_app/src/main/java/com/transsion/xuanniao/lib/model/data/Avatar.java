/*
 * Response type whose Data holds two strings, avatar and uploadUrl. This Data is not marked
 * Serializable.
 */
package com.transsion.xuanniao.lib.model.data;

import app.data.ApiResponse;

public class Avatar extends ApiResponse{
    public Data data;

    public static class Data {
        public String avatar;
        public String uploadUrl;
    }
}
