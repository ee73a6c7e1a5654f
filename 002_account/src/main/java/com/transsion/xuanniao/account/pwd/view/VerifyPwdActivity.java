/*
 * Shows a screen where the user re-enters their password before the operation named by the
 * "operation" extra (a string resource id) is done on the account in "accountId". The activity
 * builds and attaches a VerifyPwdPresenter, gives it those values, and lets the Next button hand
 * the check to it. The presenter reports back through onSuccess or showPwdError. Verification by
 * code is the other route: it runs VerifyAccountActivity for a result, and an OK result also
 * finishes this screen with RESULT_OK.
 */
package com.transsion.xuanniao.account.pwd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.AppUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.pwd.presenter.IVerifyPwdView;
import com.transsion.xuanniao.account.pwd.presenter.VerifyPwdPresenter;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPwdActivity extends BaseActivity implements IVerifyPwdView {

	private PasswordInput passwordInput;
	private VerifyPwdPresenter presenter;
	/**
	 * Request code that matches the verification-by-code result in onActivityResult.
	 */
	private int reqVerifyAccount = 1001;
	private ErrorView errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist and be attached before create(), which hands it the operation
		// and account id.
		presenter = new VerifyPwdPresenter();
		presenter.attachView(this);
		AthenaImpl.getInstance(this).identityVerifyShow(getIntent().getStringExtra("source"));
		AppUtils.setWindowSecure(this, true);
		create();
	}

	public void create() {
		this.setContentView(R.layout.xn_activity_verify_pwd);
		// Operation and account id go to the presenter before init(), because init builds the note
		// text from the presenter's values.
		presenter.setOperation(operation());
		presenter.setAccountId(accountId());
		initActionBar();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the placeholder height follows bottomMargin() each time the
		// screen returns.
		adapterBottom();
	}

	private void adapterBottom() {
		View placeholder = findViewById(R.id.placeholder);
		if (placeholder != null) {
			ViewGroup.LayoutParams params = placeholder.getLayoutParams();
			params.height = bottomMargin();
			placeholder.setLayoutParams(params);
		}
	}

	public String operation() {
		// The extra holds a string resource id; when it is absent the default -1 gives "" and
		// getString is never called with an invalid id.
		int id = getIntent().getIntExtra("operation", -1);
		if (id == -1) return "";
		return getString(id);
	}

	public String accountId() {
		return getIntent().getStringExtra("accountId");
	}

	private void initActionBar() {
		getActionBar().setTitle(getString(R.string.xn_verify_pwd));
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
	private void init() {
		passwordInput = findViewById(R.id.passwordInput);
		passwordInput.addTextWatcher(new Watch());
		TextView note = findViewById(R.id.note);
		note.setText(getRS(R.string.xn_verify_pwd_note, presenter.getOperation(), presenter.getAccountId()));
		// The layout keeps the code-verification entry hidden unless the caller sets this extra;
		// the click listener below is attached either way.
		if (getIntent().getBooleanExtra("havePhoneOrEmail", false)) {
			findViewById(R.id.verifyCode).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.verifyCode).setOnClickListener(new VerifyPwdClick());
		findViewById(R.id.forgetPwd).setOnClickListener(new VerifyPwdClick());
		findViewById(R.id.next).setOnClickListener(new VerifyPwdClick());
		errorView = findViewById(R.id.errorView);
	}

	class VerifyPwdClick extends CustomClickListener {
		@Override
		public void onSingleClick(View v) {
			if (v.getId() == R.id.verifyCode) {
				Intent intent = new Intent(VerifyPwdActivity.this, VerifyAccountActivity.class);
				intent.putExtra("source", "CD");
				// Forwards the raw resource id, not the resolved text, so the next screen resolves
				// it in the same way as operation() does here.
				intent.putExtra("operation", VerifyPwdActivity.this.getIntent().getIntExtra("operation", -1));
				intent.putExtra("accountId", VerifyPwdActivity.this.presenter.getAccountId());
				startActivityForResult(intent, reqVerifyAccount);
			} else if (v.getId() == R.id.forgetPwd) {
				Intent intent = new Intent(VerifyPwdActivity.this, SelectResetMethodActivity.class);
				startActivity(intent);
			} else if (v.getId() == R.id.next) {
				// The analytics event fires only when the resolved operation text equals the
				// logout string; see isLogout.
				if (isLogout()) {
					AthenaImpl.getInstance(getContext()).logoutVerifyNextCl();
				}
				// "CD" is the same source value this screen passes to VerifyAccountActivity.
				if ("CD".equals(VerifyPwdActivity.this.getIntent().getStringExtra("source"))) {
					AthenaImpl.getInstance(VerifyPwdActivity.this.getContext()).verifyAccountShow();
				}
				presenter.verifyPwd();
			}
		}
	}
	
	private boolean isLogout() {
		return getString(R.string.xn_logout_account).equals(presenter.getOperation());
	}

	public void logout() {
		presenter.logout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from code verification counts; a cancelled or failed result leaves
		// this screen open.
		if (requestCode == reqVerifyAccount && resultCode == RESULT_OK) {
			onSuccess();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.detachView();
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
			// The error stays visible only while the field still holds the password tagged by
			// showPwdError. If "abc1" was rejected, typing "abc12" hides the error and deleting
			// back to "abc1" shows it again. Next is enabled only while the field is not empty.
			boolean showError = isError(R.id.passwordInput, getPassword());
			errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
			findViewById(R.id.next).setEnabled(!TextUtils.isEmpty(getPassword()));
		}
	}

	private boolean isError(int key, String value) {
		Object oError = errorView.getTag(key);
		// Before any rejection the tag is null, so equals returns false and no error shows.
		return value.equals(oError);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getPassword() {
		return passwordInput.getText();
	}

	@Override
	public void logoutSuccess() {

	}

	@Override
	public void logoutFailed() {

	}

	@Override
	public void onSuccess() {
		// Reached from the presenter after a successful check or from onActivityResult after code
		// verification; the caller gets RESULT_OK either way.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void showPwdError() {
		errorView.setErrorText(getString(R.string.xn_pwd_error));
		errorView.setVisibility(View.VISIBLE);
		// Stores the rejected text under the passwordInput id so that Watch can tell whether the
		// field still holds it.
		errorView.setTag(R.id.passwordInput, getPassword());
	}
}
