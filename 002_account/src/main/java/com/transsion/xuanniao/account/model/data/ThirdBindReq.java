/*
 * Body pairing a third-party type number with its token.
 */
package com.transsion.xuanniao.account.model.data;

public class ThirdBindReq {
    public int thirdType;
    public String token;
}
