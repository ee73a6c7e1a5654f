/*
 * A Switch whose toggle() does nothing, so user taps, which CompoundButton routes through toggle,
 * leave the checked state as it is, while setChecked still changes it.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class XNSwitch extends Switch {
    public XNSwitch(Context context) {
        super(context);
    }

    public XNSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XNSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XNSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void toggle() {
    }


}
