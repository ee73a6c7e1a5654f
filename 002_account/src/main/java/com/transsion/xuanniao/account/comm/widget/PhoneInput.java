/*
 * A text input with an always-visible, clickable code label before the field and a phone-type
 * keyboard. Taps on the label and focus changes go to listeners that the screen sets.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A phone number field with the "+cc" country code in front; a tap on the code asks for another. */
public class PhoneInput extends TextInput {
    private final TextView cc;
    private IPhoneInputListener inputListener;

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        cc = new TextView(context);
        cc.setPadding(0, 0, 16, 0);
        cc.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.onSelectCc();
            }
        });
        // Index 0 places the label before the EditText already in the row.
        row.addView(cc, 0);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setCc(String code) {
        cc.setText(code);
    }

    public void setInputListener(IPhoneInputListener listener) {
        inputListener = listener;
    }

    public void setEditFocus(final EditFocus editFocus) {
        // Replaces any earlier focus listener; the base class still recolours the underline before
        // calling it.
        setFocusListener(editFocus::onFocusChange);
    }

    public interface IPhoneInputListener {
        void onSelectCc();
    }

    public interface EditFocus {
        void onFocusChange(View v, boolean hasFocus);
    }
}
