package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.BidiFormatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Common base of the screens: wait dialog, short messages, formatted strings, intent extras, and
 * hiding the soft keyboard when a touch lands outside the views a screen names.
 */
public class BaseActivity extends Activity {
    private ProgressDialog waitDialog;

    public void showWaitDialog(String text) {
        if (isFinishing()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setCancelable(false);
        }
        waitDialog.setMessage(text);
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void warning(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Height of the navigation bar, kept free below the content. */
    public int bottomMargin() {
        Resources res = getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The string with each argument wrapped for its text direction. */
    public String getRS(int stringRes, Object... args) {
        BidiFormatter bidi = BidiFormatter.getInstance();
        Object[] wrapped = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            wrapped[i] = args[i] instanceof String ? bidi.unicodeWrap((String) args[i]) : args[i];
        }
        return getString(stringRes, wrapped);
    }

    public boolean isClickView(View v, MotionEvent event) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        Rect r = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
        return r.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** Screens name the views that keep the keyboard; any other touch hides it. */
    protected boolean isShouldHideKeyboard(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus != null && isShouldHideKeyboard(focus, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Whether the visible part of the window is clearly shorter than the screen. */
    public boolean isKeyboardShowing() {
        View root = getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int height = root.getHeight();
        return height > 0 && height - r.bottom > height / 4;
    }

    public boolean booleanExtra(String key) {
        return getIntent().getBooleanExtra(key, false);
    }

    public String stringExtra(String key) {
        return getIntent().getStringExtra(key);
    }

    @Override
    protected void onDestroy() {
        hideWaitDialog();
        super.onDestroy();
    }
}
