/*
 * Empty reply type; all it carries is the inherited verifyId.
 */
package com.transsion.xuanniao.account.model.data;

public class VerifyCodeRes extends BaseEncryptRes {
}
