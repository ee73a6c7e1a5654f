/*
 * A TextView that takes the module's error colour when it is built; setErrorText only sets the
 * text, so showing and hiding it is left to the caller.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

/** One error line under an input. */
public class ErrorView extends TextView {
    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(getResources().getColor(R.color.xn_error_text, null));
    }

    public void setErrorText(String text) {
        setText(text);
    }
}
