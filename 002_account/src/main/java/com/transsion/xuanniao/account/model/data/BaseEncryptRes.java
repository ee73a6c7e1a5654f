package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/** A reply that may echo the request's verifyId. */
public class BaseEncryptRes implements Serializable {
    public String verifyId;
}
