package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/** Key state kept by TeeManager. */
public class Config implements Serializable {
    public boolean isKeyUploaded;
}
