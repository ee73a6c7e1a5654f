/*
 * A single-line InputView field whose inputType override makes the keyboard and display treat it
 * as a password, so typed characters are masked.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A masked password field.
 */
public class PasswordView extends InputView {

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
