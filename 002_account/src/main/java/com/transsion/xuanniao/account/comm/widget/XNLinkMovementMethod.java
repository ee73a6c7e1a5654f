/*
 * Subclasses LinkMovementMethod without changes and hands out one instance, created on the first
 * getInstance call and reused after that.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.text.method.LinkMovementMethod;

/** Makes the ClickableSpans of a TextView answer taps. */
public class XNLinkMovementMethod extends LinkMovementMethod {
    private static XNLinkMovementMethod instance;

    public static XNLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new XNLinkMovementMethod();
        }
        return instance;
    }
}
