/*
 * Holds a user's account profile as plain public fields, and extends BaseEncryptRes so it also
 * carries that class's fields; ConfigReq reads its xuanniaoId as the account id.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AccountRes extends BaseEncryptRes implements Serializable {
    public String xuanniaoId;
    public String state; //账户状态
    public String countryCode;
    public String email;
    public String phone;
    public String avatarUrl;//头像图片
    public String nickname;// 昵称
    public String username; // 用户名
    /**
     * Boxed Integer, so gender can stay null when absent, unlike the primitive int and boolean
     * fields, which default to 0 and false.
     */
    public Integer gender;
    public String birthday;
    public String country;
    public String city;
    public String signature;//个人签名，个性签名
    public String fullName;//真实姓名
    public String profession;//职业
    public int usernameModifyRemainTimes; // 用户名修改剩余次数
    /**
     * 是否设置账号登录密码
     */
    public boolean existPassword;

    public boolean states;
    public boolean haveAddress;
}
