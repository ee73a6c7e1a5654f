/*
 * Wraps one EditText in a FrameLayout; subclasses change the keyboard by overriding inputType,
 * which this constructor calls, and callers read or fill the field through getText and setText.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A single-line text field; the layout's android:hint becomes the field's hint.
 */
public class InputView extends FrameLayout {

    public EditText editText;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(inputType());
        // Reads the raw android:hint attribute as a resource id; a literal string or a missing
        // attribute gives 0, so no hint is set.
        int hint = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
        if (hint != 0) {
            editText.setHint(hint);
        }
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int inputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
