/*
 * Integer codes for the four deployment environments: develop, test, pre-release and online,
 * numbered one to four.
 */
package com.transsion.xuanniao.account.api;

public class EnvMode {

    /**
     * 开发环境
     */
    public static final int DEVELOP = 1;
    /**
     * 测试环境
     */
    public static final int TEST = 2;

    /**
     * 预发布环境
     */
    public static final int PRE = 3;

    /**
     * 正式环境
     */
    public static final int ONLINE = 4;
}
