/*
 * Moves the inherited EditText into a horizontal row after a country-code label that starts as
 * "+86"; setCc replaces that text and setInputListener makes taps on the label call the listener.
 * The field takes phone-number input.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tappable "+cc" country-code label beside a phone-number field.
 */
public class PhoneInput extends InputView {

    public TextView ccView;

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Detached from the FrameLayout first because a view can have only one parent; the row
        // then takes it.
        removeView(editText);
        LinearLayout row = new LinearLayout(context);
        ccView = new TextView(context);
        ccView.setText("+86");
        ccView.setPadding(0, 0, 24, 0);
        row.addView(ccView);
        // Width 0 with weight 1 lets the field fill whatever width the code label leaves.
        row.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
    }

    @Override
    public int inputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    public void setCc(String cc) {
        ccView.setText(cc);
    }

    public void setInputListener(final CountryClickListener listener) {
        ccView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCountryClick();
            }
        });
    }

    public interface CountryClickListener {
        void onCountryClick();
    }
}
