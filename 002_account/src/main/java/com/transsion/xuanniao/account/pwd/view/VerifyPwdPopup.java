/*
 * Shows a reusable password dialog and checks the entered password with the server before calling
 * back a VerifyResult. The first show builds the dialog, shows it, and only then looks up its
 * views and wires them. Later calls just show the same dialog again. Confirm dismisses the dialog
 * and runs verifyPwd, which shows a wait dialog on the host, encrypts the text, sends it through
 * PwdModel and routes the outcome to VerifyResult. The host is cast to BaseActivity for the wait
 * dialog and warnings.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.utils.AppUtils;
import com.transsion.xuanniao.account.comm.utils.RSAEncryptUtil;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.IPwdModel;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.impl.PwdModel;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPwdPopup {
	private PromptDialog promptDialog;
	private PasswordInput passwordInput;
	private ErrorView pwdErrorView;
	private Button positiveButton;

	/**
	 * Request code for the reset-password screen, which is started from the host activity rather
	 * than from this object.
	 */
	private int reqResetPwd = 9001;

	private Activity mActivity;
	private VerifyResult verifyResult;

	public void setVerifyResult(VerifyResult verifyResult) {
		this.verifyResult = verifyResult;
	}

	public void show(Activity context) {
		// Replaced on every call, so the handlers below act on the activity passed to the latest
		// show.
		this.mActivity = context;
		if (promptDialog == null) {
			promptDialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
					.setView(R.layout.xn_verify_pwd_popup)
					.setTitle(context.getString(R.string.xn_modify_id_note))
					.setPositiveButton(context.getString(R.string.xn_confirm), null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mActivity = null;
						}
					})
					.setNegativeButton(context.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							verifyResult.onCancel();
						}
					})
					.setCanceledOnTouchOutside(false).create();
			// Each time the dialog shows, the window is marked secure and focus plus the soft
			// keyboard go to the password field. Set before the first show, so that one counts too.
			promptDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					AppUtils.setWindowSecure(mActivity, true);
					passwordInput.getEdit().setFocusable(true);
					passwordInput.getEdit().setFocusableInTouchMode(true);
					passwordInput.getEdit().requestFocus();
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(passwordInput.getEdit(), InputMethodManager.SHOW_IMPLICIT);
				}
			});
			promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AppUtils.setWindowSecure(mActivity, false);
				}
			});
			// The buttons and content views are looked up only after show(), so the dialog is
			// shown before they are wired.
			promptDialog.show();
			positiveButton = promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// Confirm starts disabled and VerifyPwdWatch enables it once text is entered.
			positiveButton.setEnabled(false);
			passwordInput = promptDialog.findViewById(R.id.passwordInput);
			pwdErrorView = promptDialog.findViewById(R.id.pwdErrorView);
			passwordInput.setPwdLogoVisible(View.GONE);
			promptDialog.findViewById(R.id.forgetPwd).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, SelectResetMethodActivity.class);
					mActivity.startActivityForResult(intent, reqResetPwd);
				}
			});
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the network check starts; progress is shown by the
					// host's wait dialog.
					promptDialog.dismiss();
					verifyPwd();
				}
			});
			passwordInput.addTextWatcher(new VerifyPwdWatch());
		} else if (!promptDialog.isShowing()) {
			promptDialog.show();
		}
	}

	class VerifyPwdWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Confirm is enabled only for non-empty text, and any edit hides an earlier password
			// error.
			positiveButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText()));
			pwdErrorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Repeats the focus steps from the show listener but does not open the soft keyboard.
	 */
	public void onRequestFocus() {
		passwordInput.getEdit().setFocusable(true);
		passwordInput.getEdit().setFocusableInTouchMode(true);
		passwordInput.getEdit().requestFocus();
	}

	public void onDismiss() {
		if (promptDialog != null) {
			promptDialog.dismiss();
		}
	}

	public void verifyPwd() {
		try {
			((BaseActivity) mActivity).showWaitDialog(mActivity.getString(R.string.xn_loading));
			IPwdModel pwdModel = new PwdModel();
			// The password is encrypted with the embedded RSA public key before it is sent, so the
			// plain text goes only to RSAEncryptUtil.
			String password = RSAEncryptUtil.encrypt(passwordInput.getText(),
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC591VlH9xM+TZYuWM4WZnxKYryc6xrGWco+jDFRfMNyLmET3bcEPnaCkZNcuVxjFvofiXfN4yNXFFY7iSysLzZ5GdnvAwYne8ONRxJuX2ixvMYduBhaPj2AAfEHZ6H3yo2kV6q8CX3CGzmLkz8pDPia9wmafjXSxObaPFgOEF0GwIDAQAB");
			pwdModel.checkPwd(mActivity, password, new NetCallBack<BaseEncryptRes>(mActivity, BaseEncryptRes.class) {
				@Override
				public void onSuccess(int code, BaseEncryptRes result, String tag) {
					// The analytics result is 1 with an empty code on success; failures below send
					// 0 with the server code as text.
					AthenaImpl.getInstance(mActivity).verifyPasswordResult(1, "");

					((BaseActivity) mActivity).hideWaitDialog();
					if (verifyResult != null) {
						verifyResult.onSuccess();
					}
				}

				@Override
				public void onRetry() {
					// A retry runs the whole check again: it shows the wait dialog, re-encrypts
					// the field's current text and sends a new request.
					verifyPwd();
				}

				@Override
				public void onFailed(BaseData data, String tag) {
					AthenaImpl.getInstance(mActivity).verifyPasswordResult(0, String.valueOf(data.code));

					// A wrong password is shown inline under the field; any other code goes to
					// NetCallBack's default failure handling.
					if (data.code == NetworkConstants.ACCOUNT_PASSWORD_INVALID) {
						((BaseActivity) mActivity).hideWaitDialog();
						pwdErrorView.setVisibility(View.VISIBLE);
						pwdErrorView.setErrorText(mActivity.getString(R.string.xn_pwd_error));
					} else {
						super.onFailed(data, tag);
					}
					verifyResult.failed();
				}
			});
		} catch (Exception e) {
			// Any exception thrown while starting the check, for example from encryption, hides
			// the wait dialog and shows the network-unavailable warning.
			e.printStackTrace();
			((BaseActivity) mActivity).hideWaitDialog();
			((BaseActivity) mActivity).warning(mActivity.getString(R.string.xn_net_unavailable));
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == reqResetPwd) {

		}
	}

	/**
	 * Callbacks for the outcome: onSuccess after a server check passes, failed after any server
	 * failure, and onCancel from the dialog's negative button.
	 */
	public interface VerifyResult {
		void onSuccess();

		void failed();

		void onCancel();
	}
}
