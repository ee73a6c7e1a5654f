/*
 * A TextInput subclass that adds no behaviour of its own to the base input.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NickNameInput extends TextInput {
    public NickNameInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
