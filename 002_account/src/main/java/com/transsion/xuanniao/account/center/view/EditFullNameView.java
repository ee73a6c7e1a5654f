/*
 * Shows an edit dialog for the account's full name, with a live "length / 50" counter and an
 * underline whose colour follows focus, and sends the entered text to the account update service
 * on confirm. The dialog and its views are built on the first show() and kept. Later calls only
 * show it again, so the text and activity from the first call remain. Views are looked up after
 * the dialog is shown, and the positive button then gets its own click listener, which closes the
 * dialog, logs the click and starts the request. On success the listener receives the field's
 * current text.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;

import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;

public class EditFullNameView {
    private EditText fullNameEdit;
    private Button positiveButton;
    private TextView num;
    private ModifyListen modifyListen;
    private View line;
    private PromptDialog promptDialog;
    private BaseActivity activity;

    /**
     * The name argument is applied only when the dialog is first built; showing it again keeps
     * whatever text the field already holds.
     */
    public void show(BaseActivity activity, String fullName) {
        if (promptDialog == null) {
            this.activity = activity;
            promptDialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setView(R.layout.xn_edit_full_name_view)
                    .setTitle(activity.getString(R.string.xn_modify_full_name))
                    .setPositiveButton(activity.getString(R.string.xn_confirm), null)
                    .setNegativeButton(activity.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(activity).modifyNameCl("cancel");
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .create();
            // Focus and the soft keyboard are requested once the dialog is on screen; fullNameEdit
            // is assigned below, in this same call.
            promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    fullNameEdit.setFocusable(true);
                    fullNameEdit.setFocusableInTouchMode(true);
                    fullNameEdit.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(fullNameEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            promptDialog.show();
            // These lookups come after show() so that the dialog's content and buttons exist.
            positiveButton = promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            fullNameEdit = promptDialog.findViewById(R.id.fullNameEdit);
            num = promptDialog.findViewById(R.id.num);
            line = promptDialog.findViewById(R.id.line);

            // An empty or null name leaves the field and counter as the layout defines them.
            if (!TextUtils.isEmpty(fullName)) {
                setText(fullName);
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request starts; modifyFullName still reads the
                    // text from the field.
                    dismiss();
                    AthenaImpl.getInstance(activity).modifyNameCl("confirm");
                    modifyFullName();
                }
            });
            fullNameEdit.addTextChangedListener(new Watch());
            fullNameEdit.setOnFocusChangeListener(new FocusListener());
        } else if (!promptDialog.isShowing()) {
            promptDialog.show();
        }
    }

    public String getText() {
        return fullNameEdit.getText().toString();
    }

    public void setText(String fullName) {
        fullNameEdit.setText(fullName);
        // Puts the cursor after the last character.
        fullNameEdit.setSelection(fullNameEdit.getText().length());

        // The counter shows the character count over 50, so "Ann" shows "3 / 50".
        num.setText(getText().length() + " / 50");
    }

    public void setModifyListen(ModifyListen modifyListen) {
        this.modifyListen = modifyListen;
    }

    public boolean isShowing() {
        if (promptDialog != null) {
            return promptDialog.isShowing();
        }
        return false;
    }

    /**
     * Has no effect if the dialog was never built or is already hidden, so the second call after a
     * successful update does nothing.
     */
    public void dismiss() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    private void modifyFullName() {
        activity.showWaitDialog(activity.getString(R.string.xn_loading));
        IAccountMode accountMode = new AccountMode();
        HashMap<String, String> params = new HashMap<>();
        // Sends the field text as it is, without trimming.
        params.put("fullName", getText());
        try {
            accountMode.accountUpdate(activity, params, new NetCallBack<EncryptRes>(activity, EncryptRes.class) {
                @Override
                public void onSuccess(int httpCode, EncryptRes data, String tag) {
                    AthenaImpl.getInstance(EditFullNameView.this.activity).modifyNameResult(1, null);
                    EditFullNameView.this.activity.hideWaitDialog();
                    if (modifyListen != null) {
                        // Reads the field when the callback runs, so the listener gets the text
                        // the field holds when the response arrives.
                        modifyListen.onSuccess(fullNameEdit.getText().toString());
                    }
                    EditFullNameView.this.dismiss();
                }

                // Resends with the field's current text.
                @Override
                public void onRetry() {
                    modifyFullName();
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    // Logs the failure code, then leaves the user-facing handling to NetCallBack.
                    AthenaImpl.getInstance(EditFullNameView.this.activity).modifyNameResult(0, String.valueOf(data.code));
                    super.onFailed(data, tag);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while sending land here; server errors come through onFailed.
            e.printStackTrace();
            activity.hideWaitDialog();
            activity.warning(activity.getString(R.string.xn_net_unavailable));
        }
    }

    class Watch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the counter in step with every edit, whether typed or set by setText.
            num.setText(s.toString().length() + " / 50");
        }
    }

    class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The underline uses xn_line_s while the field has focus and xn_line otherwise.
            int id = R.color.xn_line;
            if (hasFocus) {
                id = R.color.xn_line_s;
            }
            line.setBackgroundColor(activity.getResources().getColor(id));
        }
    }

    public interface ModifyListen {
        void onSuccess(String fullName);
    }
}
