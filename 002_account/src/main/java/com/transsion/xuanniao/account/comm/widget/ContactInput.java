/*
 * Custom input field that inflates xn_contact_input into itself, with an EditText, an underline, a
 * start icon and a clickable logo. XML attributes from the InputView styleable set the hint and
 * whether the underline shows. Focus changes recolor the underline and tint the start icon before
 * passing the event to an optional EditFocus callback. Logo clicks go through CustomClickListener
 * to an optional ClickContact callback.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;

public class ContactInput extends FrameLayout {

    private EditText edit;


    private ClickContact clickContact;
    private EditFocus editFocus;

    /**
     * Inflates no layout, so edit stays null; of the public methods, only haveFocus checks for
     * that.
     */
    public ContactInput(@NonNull Context context) {
        super(context);
    }

    public ContactInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's children become children of this frame; this must
        // happen before initAttr and initView look them up.
        inflater.inflate(R.layout.xn_contact_input, this, true);

        initAttr(context.obtainStyledAttributes(attrs, R.styleable.InputView));

        initView();
    }

    private void initAttr(TypedArray array) {
        String hint = array.getString(R.styleable.InputView_hint_resource);
        // The underline shows unless the attribute turns it off; hiding it uses INVISIBLE, so its
        // space in the layout is kept.
        boolean showLine = array.getBoolean(R.styleable.InputView_show_line, true);

        View lineView = findViewById(R.id.line);

        lineView.setVisibility(showLine ? View.VISIBLE : View.INVISIBLE);
        // With no hint attribute, or an empty one, the hint from the inflated layout stays.
        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.fullNameEdit);
            editText.setHint(hint);
        }

        // TypedArray must be recycled after reading; its values are not touched after this.
        array.recycle();
    }

    private void initView() {
        edit = findViewById(R.id.fullNameEdit);
        edit.setOnFocusChangeListener(new FocusListener());
        findViewById(R.id.logo).setOnClickListener(new ContactClick());
    }

    public void addWatch(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(String text) {
        edit.setText(text);
    }

    public void setEditFocus(EditFocus editFocus) {
        this.editFocus = editFocus;
    }

    public boolean haveFocus() {
        if (edit != null) {
            return edit.hasFocus();
        } else {
            return false;
        }
    }

    /**
     * Restyles first and notifies the callback second, so the callback sees the new colors already
     * applied.
     */
    class FocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            int colorId = hasFocus ? R.color.xn_line_s : R.color.xn_line;
            line.setBackgroundColor(getResources().getColor(colorId));

            AppCompatImageView startLogo = findViewById(R.id.startLogo);
            // The start icon's own drawable is tinted in place, so any view sharing that drawable
            // is recolored as well.
            Drawable drawable = startLogo.getDrawable();
            drawable.setTint(getResources().getColor(hasFocus ?
                    R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));

            if (editFocus != null) {
                editFocus.onFocusChange(v, hasFocus);
            }
        }
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * Uses CustomClickListener's onSingleClick; nothing happens when no ClickContact is set.
     */
    class ContactClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (clickContact != null) {
                clickContact.onClick();
            }
        }
    }

    public void setClickContact(ClickContact clickContact) {
        this.clickContact = clickContact;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setStartLogoVisible(int visible) {
        findViewById(R.id.startLogo).setVisibility(visible);
    }

    public interface EditFocus {
        void onFocusChange(View v, boolean hasFocus);
    }

    public interface ClickContact {
        void onClick();
    }
}
