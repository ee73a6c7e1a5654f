/*
 * Builds a vertical layout: a row holding a weighted EditText, and below it a thin line whose
 * colour follows the field's focus. Subclasses add their own views to the protected row and set up
 * the protected EditText. The hint and line visibility come from XML attributes. A single focus
 * listener set by a subclass hears focus changes after the line is recoloured.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.transsion.xuanniao.account.R;

/**
 * Base of the plain inputs: a row with an EditText over an underline that takes the focus colour.
 * Reads the InputView attributes (hint_resource, show_line) like ContactInput.
 */
public class TextInput extends LinearLayout {
    /**
     * Subclasses insert views at index 0 to sit before the field, or append them to sit after it.
     */
    protected final LinearLayout row;
    protected final EditText edit;
    private final View line;
    private EditFocusListener focusListener;

    public TextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        edit = new EditText(context);
        edit.setBackground(null);
        edit.setSingleLine();
        // Width 0 with weight 1 lets the field take whatever width the other row views leave.
        row.addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.xn_line, null));
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        String hint = array.getString(R.styleable.InputView_hint_resource);
        if (hint != null && !hint.isEmpty()) {
            edit.setHint(hint);
        }
        // Defaults to visible; INVISIBLE keeps the 2 px height so the layout does not shift.
        line.setVisibility(array.getBoolean(R.styleable.InputView_show_line, true) ? VISIBLE : INVISIBLE);
        array.recycle();
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line, null));
            if (focusListener != null) {
                focusListener.onFocusChange(v, hasFocus);
            }
        });
    }

    protected void setFocusListener(EditFocusListener listener) {
        focusListener = listener;
    }

    public EditText getEdit() {
        return edit;
    }

    public String getText() {
        // Trimmed, so callers never get leading or trailing spaces and text made only of spaces
        // reads as empty.
        return edit.getText().toString().trim();
    }

    public void setText(String text) {
        edit.setText(text);
    }

    public void addWatch(TextWatcher watcher) {
        edit.addTextChangedListener(watcher);
    }

    public void setHint(String hint) {
        edit.setHint(hint);
    }

    protected interface EditFocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }
}
