/*
 * A text input with a country-code label before the field that appears and hides as the text
 * changes. A watcher shows the label only while the raw text is non-empty and all digits. getType
 * classifies the trimmed text. Taps on the label and focus changes go to listeners that the screen
 * sets.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.constant.GlobalConstant;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;

/**
 * Phone, e-mail or (when supported) user name in one field. Digits are a phone number and show the
 * "+cc" country code in front; a tap on the code asks for another.
 */
public class AccountInput extends TextInput {
    private final TextView cc;
    private IAccountInputListener inputListener;
    private boolean supportUserName;

    public AccountInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        cc = new TextView(context);
        cc.setPadding(0, 0, 16, 0);
        cc.setVisibility(GONE);
        cc.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.onSelectCc();
            }
        });
        // Index 0 puts the label before the EditText that the base class already added to the row.
        row.addView(cc, 0);
        addWatch(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so the label follows the raw text. getType uses the
                // trimmed text, so " 123" hides the label yet still counts as a phone.
                cc.setVisibility(isPhone(s.toString()) ? VISIBLE : GONE);
            }
        });
    }

    public boolean isPhone(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /** GlobalConstant.ACCOUNT_PHONE, ACCOUNT_EMAIL or (when supported) ACCOUNT_USERNAME. */
    public int getType() {
        String text = getText();
        if (isPhone(text)) {
            return GlobalConstant.ACCOUNT_PHONE;
        }
        // Order matters: all-digit text is a phone first. When user names are allowed, anything
        // that fails the e-mail check is a user name, so "alice" gives ACCOUNT_USERNAME. Without
        // that support, all non-numeric text counts as e-mail.
        if (supportUserName && !FormatUtil.checkEmail(text)) {
            return GlobalConstant.ACCOUNT_USERNAME;
        }
        return GlobalConstant.ACCOUNT_EMAIL;
    }

    public void setSupportUserName(boolean support) {
        supportUserName = support;
    }

    public void setCc(String code) {
        cc.setText(code);
    }

    public void setLogoColor(boolean focused) {
        cc.setTextColor(getResources().getColor(focused ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
    }

    public void setInputListener(IAccountInputListener listener) {
        inputListener = listener;
    }

    public void setEditFocus(final EditFocus editFocus) {
        // Adapts the public EditFocus callback to the base class's focus hook, which runs after
        // the underline is recoloured; a later call replaces the earlier listener.
        setFocusListener(editFocus::onFocusChange);
    }

    public interface IAccountInputListener {
        void onSelectCc();
    }

    public interface EditFocus {
        void onFocusChange(View v, boolean hasFocus);
    }
}
