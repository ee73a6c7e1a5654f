/*
 * Shows a modal dialog for editing an account id. The dialog is built on the first call to show
 * and reused after that. Its views can only be looked up once the dialog has been shown, so the
 * input and button are fetched after show and then seeded with the current id. A text watcher
 * checks the input again on every edit. Confirm hands the text to the registered ModifyListen. The
 * caller can reject that text with setExitError, which keeps the confirm button disabled for as
 * long as the same text is entered.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.AccountIdInput;
import com.transsion.xuanniao.account.comm.widget.FormatView;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class EditAccountIdView {

    private PromptDialog promptDialog;
    private AccountIdInput accountIdInput;
    private FormatView formatView;
    private ModifyListen modifyListen;
    /**
     * Holds the last id rejected through setExitError. It is null until then, so no text matches
     * it in the watcher.
     */
    private String errorInput;
    private Button positiveButton;

    public void show(Context context, String accountId) {
        if (promptDialog == null) {
            // The positive button gets no handler here. Its real click handler is attached after
            // show, once the button can be fetched.
            promptDialog = new PromptDialog.Builder(context, R.style.AccountIdDialogTheme)
                .setView(R.layout.xn_edit_account_id)
                .setTitle(context.getString(R.string.xn_modify_account_id))
                .setPositiveButton(context.getString(R.string.xn_confirm), null)
                .setNegativeButton(
                    context.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only logs an analytics event named "cancel".
                            AthenaImpl.getInstance(context).modifyIdCl("cancel");
                        }
                    }
                )
                .setCanceledOnTouchOutside(false)
                .create();

            // This listener runs on every show, including reshows, so each time the edit field
            // takes focus and asks for the soft keyboard.
            promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    accountIdInput.getEdit().setFocusable(true);
                    accountIdInput.getEdit().setFocusableInTouchMode(true);
                    accountIdInput.getEdit().requestFocus();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(accountIdInput.getEdit(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // Showing must come first, because getButton and findViewById are needed for the steps
            // below.
            promptDialog.show();

            positiveButton = promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            accountIdInput = promptDialog.findViewById(R.id.accountIdInput);
            formatView = promptDialog.findViewById(R.id.formatView);
            accountIdInput.addTextWatcher(new AccountIdWatch());
            formatView.setFormats(formats(context));
            formatView.setTextStyle(R.style.font_black_14_t65);
            formatView.setTextStyleError(R.style.font_error_14);
            accountIdInput.setText(accountId);
            // The dialog starts valid only when the check returns -1; any other value disables
            // confirm and is passed to formatView.
            int check = FormatUtil.checkAccountId(accountId);
            formatView.setError(check);
            positiveButton.setEnabled(check == -1);

            TextView note = promptDialog.findViewById(R.id.note);
            note.setText(context.getString(R.string.xn_account_note_1));

            positiveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AthenaImpl.getInstance(context).modifyIdCl("confirm");
                        // With no listener set, a click only logs. The dialog is not dismissed
                        // here; the caller decides by calling dismiss or setExitError.
                        if (modifyListen != null) {
                            modifyListen.onConfirm(accountIdInput.getText());
                        }
                    }
                }
            );
        } else {
            // On a reshow, the accountId argument is ignored, so the previous text and button
            // state stay as they were.
            if (!promptDialog.isShowing()) {
                promptDialog.show();
            }

        }
    }

    /**
     * Builds five format lines, each prefixed with the xn_don string, for formatView to list.
     */
    private ArrayList<String> formats(Context context) {
        ArrayList<String> formats = new ArrayList<>();
        formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_1));
        formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_2));
        formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_3));
        formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_4));
        formats.add(context.getString(R.string.xn_don) + context.getString(R.string.xn_account_id_format_list_5));
        return formats;
    }

    class AccountIdWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An id already rejected by setExitError keeps its error state
            if (accountIdInput.getText().equals(errorInput)) {
                formatView.setError(0);
                positiveButton.setEnabled(false);
            } else {
                // Any other text is checked normally. For example, after id "a" is rejected,
                // typing "ab" clears the rejection, and deleting back to "a" restores it.
                int check = FormatUtil.checkAccountId(accountIdInput.getText());
                formatView.setError(check);
                positiveButton.setEnabled(check == -1);
            }
        }
    }

    /**
     * Returns false before the first show, when there is no dialog yet.
     */
    public boolean isShowing(){
        if (promptDialog != null) {
            return promptDialog.isShowing();
        }
        return false;
    }

    public void dismiss(){
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }

    public void setModifyListen(ModifyListen modifyListen) {
        this.modifyListen = modifyListen;
    }

    /**
     * show must have run first, since this uses formatView, positiveButton and accountIdInput
     * directly. Only one rejected id is remembered, and each call replaces it.
     */
    public void setExitError() {
        formatView.setError(0);
        positiveButton.setEnabled(false);
        errorInput = accountIdInput.getText();
    }

    public interface ModifyListen {
        void onConfirm(String accountId);
    }
}
