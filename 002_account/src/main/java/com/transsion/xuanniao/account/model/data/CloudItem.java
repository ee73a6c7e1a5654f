package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/** A cloud-sync category offered for clearing. */
public class CloudItem implements Serializable {
    public int resId;
    public int category;
    public boolean select;
}
