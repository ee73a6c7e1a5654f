/*
 * A TextInput subclass adding nothing; all behaviour comes from the base input.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NormalInput extends TextInput {
    public NormalInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
