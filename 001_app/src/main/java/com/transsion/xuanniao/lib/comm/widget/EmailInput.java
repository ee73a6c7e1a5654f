/*
 * Keeps the single-line field and hint of InputView but asks for an e-mail address keyboard by
 * overriding inputType, which the parent constructor reads.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * An e-mail address field.
 */
public class EmailInput extends InputView {

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }
}
