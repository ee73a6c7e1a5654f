/*
 * A plain text input whose only addition is a public way to attach a TextWatcher, passed on to the
 * base class's addWatch.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class AccountIdInput extends TextInput {
    public AccountIdInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTextWatcher(TextWatcher watcher) {
        addWatch(watcher);
    }
}
