/*
 * Gives subclasses one lazily built, non-cancellable progress dialog shared by showLoading and
 * hideLoading, plus short toasts, soft-keyboard hiding and text-appearance styling. The dialog is
 * reused across calls and is dismissed in onDestroy so it does not outlive the activity.
 */
package com.transsion.xuanniao.lib.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of every screen: a modal loading indicator, short messages, keyboard hiding and text styles.
 */
public class BaseActivity extends Activity {

    public Dialog loadingDialog;

    /**
     * Shows a modal spinner; works without a content view.
     */
    public void showLoading() {
        // Built once per activity and reused; setCancelable(false) keeps Back from closing it, so
        // only hideLoading or onDestroy does.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // Skips a second show while one is already showing, and any show on an activity that is
        // finishing.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard(Activity activity) {
        // Does nothing when the given activity has no focused view, because the keyboard is hidden
        // through that view's window token.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setTextStyle(TextView textView, int styleRes) {
        textView.setTextAppearance(this, styleRes);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog is not left open on a destroyed activity.
        hideLoading();
        super.onDestroy();
    }
}
