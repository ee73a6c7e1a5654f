/*
 * Rebuilds the layout of InputView as a row of a numeric field and a get-code button; a tap on the
 * button only tells the CodeListener, which decides whether a code is sent. The owner calls
 * startCountDown after sending, which disables the button and shows the seconds left; when the 60
 * s run out the label is restored and onResendEnabled is called, but the button stays disabled
 * until setGetCodeEnable(true) runs.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.transsion.xuanniao.lib.R;

/**
 * A code field with a "get code" button; after a code is sent the button counts down 60 s.
 */
public class SmsCodeInput extends InputView {

    public Button getCodeButton;
    public CountDownTimer countDownTimer;
    public CodeListener listener;

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Detached so the row can hold the field, since a view can have only one parent.
        removeView(editText);
        LinearLayout row = new LinearLayout(context);
        row.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        getCodeButton = new Button(context);
        getCodeButton.setId(R.id.getCode);
        getCodeButton.setText(R.string.xn_get_code);
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSmsInputComplete();
                }
            }
        });
        row.addView(getCodeButton);
        addView(row);
    }

    @Override
    public int inputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    public void setSmsCodeListener(CodeListener listener) {
        this.listener = listener;
    }

    public void setGetCodeEnable(boolean enable) {
        getCodeButton.setEnabled(enable);
    }

    public void startCountDown() {
        setGetCodeEnable(false);
        // 60000 ms counted down in 1000 ms ticks; the running timer is kept in countDownTimer
        // until it finishes.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59400 ms left shows 60s and 58999 shows 59s, so any time left above
                // zero shows at least 1s.
                getCodeButton.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Cleared first, so the field never refers to a finished timer.
                countDownTimer = null;
                getCodeButton.setText(R.string.xn_get_code);
                if (listener != null) {
                    listener.onResendEnabled();
                }
            }
        }.start();
    }

    public interface CodeListener {
        /** The get-code button was tapped. */
        void onSmsInputComplete();

        /** The countdown ended; a new code may be asked for. */
        void onResendEnabled();
    }
}
