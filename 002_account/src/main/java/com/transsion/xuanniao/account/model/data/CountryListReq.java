/*
 * Request body naming the app id and the language for the country list.
 */
package com.transsion.xuanniao.account.model.data;

public class CountryListReq {
    public String appId;
    public String language;
}
