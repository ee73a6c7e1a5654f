/*
 * A numeric input with a code-request button. The button is enabled only when the screen allows a
 * request and no countdown is running. startCount or startByEnd disables the button and counts
 * down, showing the seconds left. When the count ends or clearCount is called, the label resets
 * and the button returns to the allowed state. Only a natural end calls the listener's
 * countFinish.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.transsion.xuanniao.account.R;

/**
 * The verification-code field with its "get code" button. After a send the button counts down
 * COUNT_MILLIS and then ends with countFinish().
 */
public class SmsCodeInput extends TextInput {
    public static final long COUNT_MILLIS = 60 * 1000L;
    private final Button getCode;
    private final CountHelper countHelper;
    private ISmsCodeListener smsCodeListener;
    /**
     * The screen's last allowed state, kept so the button is enabled correctly again when a
     * countdown ends or is cleared.
     */
    private boolean getCodeEnable;

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCode = new Button(context);
        getCode.setText(R.string.xn_get_code);
        // Stays disabled until setGetCodeEnable(true) is called.
        getCode.setEnabled(false);
        getCode.setOnClickListener(v -> {
            if (smsCodeListener != null) {
                smsCodeListener.getCode();
            }
        });
        row.addView(getCode);
        countHelper = new CountHelper(new CountHelper.CountListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds rounded down, so 59500 ms left shows 59.
                getCode.setText(getResources().getString(R.string.xn_resend_count, millisUntilFinished / 1000));
            }

            @Override
            public void countFinish() {
                getCode.setText(R.string.xn_get_code);
                getCode.setEnabled(getCodeEnable);
                if (smsCodeListener != null) {
                    smsCodeListener.countFinish();
                }
            }
        });
    }

    public void setSmsCodeListener(ISmsCodeListener listener) {
        smsCodeListener = listener;
    }

    /** The button is enabled when allowed and no countdown runs. */
    public void setGetCodeEnable(boolean enable) {
        getCodeEnable = enable;
        getCode.setEnabled(enable && !countHelper.isCounting());
    }

    public void startCount() {
        startFor(COUNT_MILLIS);
    }

    /** Resumes the countdown of a code sent at sentAt (ms); nothing when that one is over. */
    public void startByEnd(long sentAt) {
        // Example: a code sent 20000 ms ago leaves 40000 ms, so the count resumes at about 40 s. A
        // sentAt of zero or less, or a send more than 60 s ago, starts nothing.
        long left = sentAt + COUNT_MILLIS - System.currentTimeMillis();
        if (sentAt > 0 && left > 0) {
            startFor(left);
        }
    }

    private void startFor(long millis) {
        // Disabling first covers the gap before the first tick; init also cancels any previous
        // count.
        getCode.setEnabled(false);
        countHelper.init(millis);
        countHelper.startCount();
    }

    public void clearCount() {
        countHelper.clearCount();
        getCode.setText(R.string.xn_get_code);
        getCode.setEnabled(getCodeEnable);
    }

    public boolean isCounting() {
        return countHelper.isCounting();
    }

    public void setEditFocus(final EditFocus editFocus) {
        setFocusListener(editFocus::onFocusChange);
    }

    public interface ISmsCodeListener {
        void getCode();

        void countFinish();
    }

    public interface EditFocus {
        void onFocusChange(View v, boolean hasFocus);
    }
}
