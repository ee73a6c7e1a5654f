package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/** A user-centre option row: optionType 1 = sign out. */
public class OptionItem implements Serializable {
    public int optionType;
    public String optionName;
}
