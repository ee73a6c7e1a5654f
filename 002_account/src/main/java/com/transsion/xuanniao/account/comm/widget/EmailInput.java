/*
 * Wraps an email EditText with a dropdown of address suggestions that opens while the user types.
 * The text watcher records the length before each edit and, when the text grows by at most one
 * character while focused, calls the show routine. That routine builds the popup and its adapter
 * on first use, then opens or closes the popup according to whether the adapter has matches for
 * the current text. Choosing a suggestion writes it through setText, and the isSelectAssociation
 * flag keeps that write from reopening the list. Focus loss and setText both hide the popup, and
 * an AssociationListener hears when the list is about to show or has closed.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;

public class EmailInput extends FrameLayout {
    private PopupWindow emailAssociation;
    private EmailAssociationAdapter adapter;
    private AssociationListener associationListener;
    private int beforeCount;
    private EditText edit;
    private boolean isSetText;
    private boolean isSelectAssociation;

    public EmailInput(@NonNull Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view before initAttr and initView, since both look up its
     * children by id.
     */
    public EmailInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.xn_email_input, this, true);
        initAttr(context.obtainStyledAttributes(attrs, R.styleable.InputView));
        initView();
    }

    /**
     * The divider line stays visible unless show_line is false, and the hint is replaced only by a
     * non-empty string; the TypedArray is recycled at the end, so it must not be read afterwards.
     */
    private void initAttr(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View line = findViewById(R.id.line);
        line.setVisibility(showLine ? VISIBLE : INVISIBLE);
        if (hint != null && !hint.isEmpty()) {
            EditText emailEdit = findViewById(R.id.edit);
            emailEdit.setHint(hint);
        }
        typedArray.recycle();
    }

    private void initView() {
        edit = findViewById(R.id.edit);
        edit.setOnFocusChangeListener(new FocusListener());
        edit.addTextChangedListener(new Watch());
    }

    /**
     * A suggestion click sets this flag while it sets the text, and a call meanwhile consumes it
     * and returns, so the chosen address does not reopen the list.
     */
    private void showEmailAssociation() {
        if (isSelectAssociation) {
            isSelectAssociation = false;
            return;
        }
        // The popup, its list and the adapter are built on the first call and reused afterwards.
        if (emailAssociation == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.xn_email_association, null);
            emailAssociation = new PopupWindow(getContext(), null, 0,
                    R.style.OsListPopupWindowStyle);
            // INPUT_METHOD_NEEDED keeps the soft keyboard usable while the list is open, so typing
            // can go on.
            emailAssociation.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            emailAssociation.setContentView(contentView);
            ListView listView = contentView.findViewById(R.id.listView);
            adapter = new EmailAssociationAdapter(getContext());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                isSelectAssociation = true;
                setText(adapter.getEmail(position));
                // Cleared here too, for a choice that lengthens the text by more than one
                // character, which the watcher lets pass without the show call.
                isSelectAssociation = false;
                emailAssociation.dismiss();
            });
            emailAssociation.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (associationListener != null) {
                        associationListener.onChange(false);
                    }
                }
            });
        }
        // An open list closes when no match remains, a closed one opens when a match appears, and
        // an open list that still has matches is left as is.
        boolean haveAssociation = adapter.haveAssociation(getText());
        if (emailAssociation.isShowing()) {
            if (!haveAssociation) {
                emailAssociation.dismiss();
            }
        } else {
            if (haveAssociation) {
                // The listener hears true before the delayed show, and the Runnable reports false
                // if focus is gone when it runs.
                if (associationListener != null) {
                    associationListener.onChange(true);
                }
                // After 200 ms the popup is anchored under the divider line, 6 dp below it and
                // aligned to the start edge.
                findViewById(R.id.line).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Focus may have left the field within the delay.
                        if (edit.hasFocus()) {
                            emailAssociation.showAsDropDown(findViewById(R.id.line), 0, ScreenUtil.dip2px(6.0F), Gravity.START);
                        } else if (associationListener != null) {
                            associationListener.onChange(false);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Does nothing before the first show builds the popup, or while it is closed.
     */
    public void hideEmailAssociation() {
        if (emailAssociation != null && emailAssociation.isShowing()) {
            emailAssociation.dismiss();
        }
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Puts the cursor after the last character and closes the list; the new text also passes
     * through the watcher, which may call the show routine.
     */
    public void setText(String text) {
        isSetText = true;
        edit.setText(text);
        edit.setSelection(edit.getText().length());
        hideEmailAssociation();
    }

    class FocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            int colorId = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            line.setBackgroundColor(getResources().getColor(colorId));
            // Losing focus closes the suggestion list; the divider color and logo tint follow the
            // focus state either way.
            if (!hasFocus) {
                hideEmailAssociation();
            }
            AppCompatImageView logo = findViewById(R.id.logo);
            Drawable drawable = logo.getDrawable();
            drawable.setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        }
    }

    class Watch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Compared in afterTextChanged: typing one letter into "ann@" goes from 4 to 5
            // (difference 1) and checks suggestions, pasting "@mail.com" after "ann" goes from 3
            // to 12 (difference 9) and does not, and a deletion gives a negative difference, which
            // also checks.
            beforeCount = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //只有逐字输入（长度增加不超过1）时才弹出邮箱联想框
            if (s.length() - beforeCount <= 1 && edit.hasFocus()) {
                showEmailAssociation();
            }
        }
    }

    public PopupWindow getEmailAssociation() {
        return emailAssociation;
    }

    public void setEmailAssociation(PopupWindow emailAssociation) {
        this.emailAssociation = emailAssociation;
    }

    public AssociationListener getAssociationListener() {
        return associationListener;
    }

    public void setAssociationListener(AssociationListener associationListener) {
        this.associationListener = associationListener;
    }

    /**
     * The added watcher runs alongside the internal one; both see every change to the field.
     */
    public void addWatch(TextWatcher textWatcher) {
        edit.addTextChangedListener(textWatcher);
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * onChange(true) arrives before the list actually appears; onChange(false) arrives on
     * dismissal or when focus has left before the delayed show.
     */
    public interface AssociationListener {

        void onChange(boolean isShowing);
    }
}
