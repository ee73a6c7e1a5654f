/*
 * Compound password field that inflates a layout holding an EditText, an eye icon, a logo and an
 * underline, reads hint and line visibility from InputView attributes, and exposes the inner
 * EditText's text and listeners. Tapping the eye runs pwdShow, which flips openEye and switches
 * the input type between visible and hidden password. Focus changes recolor the underline, tint
 * both icons and then go to an optional FocusChange. Typed input passes a character filter, which
 * takes effect only after setNeedCheck(true), and then a 16-character cap.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;

public class PasswordInput extends FrameLayout {

    private EditText passwordView;
    private AppCompatImageView eyeView;
    /**
     * Starts false; pwdShow flips it first and then picks the input type from the new value.
     */
    private boolean openEye;
    private FocusChange focusChange;
    private AppCompatImageView pwdLogo;
    /**
     * Off by default, so isAllowed accepts every character until setNeedCheck(true) is called.
     */
    private boolean needCheck = false;
    public PasswordInput(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        openEye = false;
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent and attaches the result, so the findViewById calls
        // below search the inflated children.
        inflater.inflate(R.layout.xn_password_input_layout, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.InputView);

        // initAttr looks up the line and EditText views, so it must run after inflation; it also
        // recycles the array.
        initAttr(typedArray);
        initView();
    }

    private void initAttr(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);
        View lineView =findViewById(R.id.line);
        lineView.setVisibility(showLine?VISIBLE:INVISIBLE);
        // A local lookup, because the passwordView field is assigned only later, in initView.
        EditText passwordView = findViewById(R.id.password_view);
        if (!TextUtils.isEmpty(hint)) {
            passwordView.setHint(hint);
        }
        typedArray.recycle();
    }

    private void initView() {
        eyeView = findViewById(R.id.eyeView);
        passwordView = findViewById(R.id.password_view);
        pwdLogo = findViewById(R.id.pwdLogo);
        eyeView.setOnClickListener(v -> {
            pwdShow();
        });

        passwordView.setTypeface(Typeface.SANS_SERIF);
        passwordView.setOnFocusChangeListener(new FocusListener());
        // Filters run in order: the character check first, then the length cap; with 10 characters
        // already present, a 10-character paste keeps only its first 6.
        passwordView.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                boolean allowed;
                // The character at start is tested, and if it fails the whole inserted run is
                // replaced by empty; a deletion has an empty src, so start < src.length() is false
                // and the deletion is allowed.
                if (start < src.length() && !isAllowed(src.charAt(start))) {
                    allowed = false;
                } else {
                    allowed = true;
                }
                // Returning null tells the framework to keep the input as it was typed.
                if (allowed) {
                    return null;
                } else {
                    return "";
                }
            }
        }, new InputFilter.LengthFilter(16)});
    }

    /**
     * Reads the xn_pwd_digits string resource on each call and accepts c only if it appears in
     * that string.
     */
    public boolean isAllowed(char c) {
        if (needCheck) {
            String allowedCharacters = getContext().getString(R.string.xn_pwd_digits);
            return allowedCharacters.contains(String.valueOf(c));
        }
        return true;
    }

    public String getText() {
        return passwordView.getText().toString();
    }

    public void setText(String text) {
        passwordView.setText(text);
    }

    public void addTextWatcher(TextWatcher watcher) {
        passwordView.addTextChangedListener(watcher);
    }

    public EditText getEdit() {
        return passwordView;
    }

    public FocusChange getFocusChange() {
        return focusChange;
    }

    public void setFocusChange(FocusChange focusChange) {
        this.focusChange = focusChange;
    }

    public interface FocusChange {
        void onFocusChange(View view, boolean hasFocus);
    }

    /**
     * Registered on the inner EditText; the underline and both icon tints switch between the
     * focused color and the normal color.
     */
    class FocusListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View line = PasswordInput.this.findViewById(R.id.line);
            int colorId = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            line.setBackgroundColor(PasswordInput.this.getResources().getColor(colorId));
            if (null != focusChange) {
                focusChange.onFocusChange(view, hasFocus);
            }
            Drawable drawable = pwdLogo.getDrawable();
            drawable.setTint(PasswordInput.this.getResources()
                    .getColor(hasFocus ? R.color.xn_input_logo_color_s :
                                    R.color.xn_input_logo_color
                            , null));

            drawable = eyeView.getDrawable();
            drawable.setTint(PasswordInput.this.getResources()
                    .getColor(hasFocus ? R.color.xn_input_logo_color_s :
                                    R.color.xn_input_logo_color
                            , null));
        }
    }

    public void setPwdLogoVisible(int visible) {
        pwdLogo.setVisibility(visible);
    }

    /**
     * pwdShow uses this to skip placing the cursor when there is no text.
     */
    boolean isNullOrEmpty(CharSequence s) {
        if (s == null) {
            return true;
        } else {
            return s.length() <= 0;
        }
    }

    private void clear() {
        passwordView.setText("");
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    /**
     * The Editable is captured before setInputType so that its length can place the cursor
     * afterwards.
     */
    private void pwdShow() {
        int inputType = 0;
        Editable editable= passwordView.getText();
        if (!openEye) {
            openEye = true;
            eyeView.setImageResource(R.drawable.xn_password_visible);
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            openEye = false;
            eyeView.setImageResource(R.drawable.xn_password_invisible);
            inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // Changing the input type can move the cursor, so it is put back at the end when there is
        // text; for "abc" the selection becomes 3.
        passwordView.setInputType(inputType);
        if(!isNullOrEmpty(editable))
            passwordView.setSelection(editable.length());
        // Password variations can switch the EditText to a monospace face, so sans-serif is
        // applied again after each change.
        passwordView.setTypeface(Typeface.SANS_SERIF);
    }

    public boolean isOpenEye() {
        return openEye;
    }

    /**
     * Sets only the flag; the icon and input type stay as they are, and the next pwdShow toggles
     * from this value.
     */
    public void setOpenEye(boolean openEye) {
        this.openEye = openEye;
    }
}
