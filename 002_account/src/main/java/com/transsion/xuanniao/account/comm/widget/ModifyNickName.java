/*
 * Asks for a new nickname in a dialog that is built on the first show call and reused on later
 * ones. The confirm button reports the input text to the ModifyListen and closes the dialog. That
 * button is enabled only while the input is non-empty, which is checked on each show and each text
 * change. When shown, the dialog focuses the input and asks for the soft keyboard, and hide only
 * hides the dialog, so the same instance and its views come back on the next show.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

import tech.palm.lib.athena.AthenaImpl;

public class ModifyNickName {
    private PromptDialog promptDialog;
    private NickNameInput nickNameInput;
    private Button positiveButton;
    private ModifyListen modifyListen;

    public void show(Context context, String nickname) {
        if (promptDialog == null) {
            // The positive button gets a null handler here; its real click handler is set after
            // show, once getButton can return it.
            promptDialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                    .setView(R.layout.xn_modify_nickname)
                    .setTitle(context.getString(R.string.xn_modify_nickname))
                    .setPositiveButton(context.getString(R.string.xn_confirm), null)
                    .setNegativeButton(context.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(context).modifyNicknameCl("cancel");
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .create();
            promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    nickNameInput.getEdit().requestFocus();
                    nickNameInput.setFocusable(true);
                    //弹出键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(nickNameInput, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            // Shown after the show listener is set, so the first show counts too, and before the
            // button and input lookups below, which read views of the shown dialog.
            promptDialog.show();
            positiveButton = promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AthenaImpl.getInstance(context).modifyNicknameCl("confirm");
                    if (modifyListen != null) {
                        modifyListen.onConfirm(nickNameInput.getText());
                    }
                    promptDialog.dismiss();
                }
            });
            nickNameInput = promptDialog.findViewById(R.id.nickNameInput);
            nickNameInput.addWatch(new NicknameWatch());
        } else {
            // A reused dialog is shown again only if it is hidden, and it keeps its earlier text
            // and listeners.
            if (!promptDialog.isShowing()) {
                promptDialog.show();
            }
        }
        // An empty or null nickname leaves the input as it was, which on a reused dialog is the
        // text from the previous time.
        if (!TextUtils.isEmpty(nickname)) {
            nickNameInput.setText(nickname);
        }
        positiveButtonEnable();

    }

    class NicknameWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            positiveButtonEnable();
        }
    }

    /**
     * Relies on show having run, since the button and the input are both set there.
     */
    private void positiveButtonEnable() {
        positiveButton.setEnabled(nickNameInput.getText().length() > 0);
    }

    /**
     * Makes the inner EditText focusable, also in touch mode, before asking for focus, so the
     * request can take effect.
     */
    public void onRequestFocus() {
        nickNameInput.getEdit().setFocusable(true);
        nickNameInput.getEdit().setFocusableInTouchMode(true);
        nickNameInput.getEdit().requestFocus();
    }

    public boolean isShowing() {
        // Returns false before the first show, when no dialog exists yet.
        if (promptDialog != null) {
            return promptDialog.isShowing();
        }
        return false;
    }

    public void hide() {
        if (promptDialog != null && promptDialog.isShowing()) {
            // Hiding rather than dismissing keeps the dialog for reuse by show.
            promptDialog.hide();
        }
    }

    public void setModifyListen(ModifyListen modifyListen) {
        this.modifyListen = modifyListen;
    }

    public interface ModifyListen {
        void onConfirm(String nickname);
    }
}
