/*
 * Serializable reply with the usage, privacy and FAQ page URLs.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class PolicyRes implements Serializable {
    public String usageUrl;
    public String privacyUrl;
    public String faqUrl;
}
