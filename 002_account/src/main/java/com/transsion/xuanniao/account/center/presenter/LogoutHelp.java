/*
 * Walks an activity through identity checks before account logout. goVerify chooses the route from
 * the account. With a password, it opens VerifyPwdActivity. Without one, it shows a dialog that
 * offers to set a password, to verify through VerifyAccountActivity, or, when there is no phone or
 * email, to go straight to verifySuccess. The host activity must forward results to
 * onActivityResult. There, RESULT_OK for the verify request calls verifySuccess, and RESULT_OK for
 * the set-password request marks the account as having a password and then calls setPwdSuccess.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.widget.XNLinkMovementMethod;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import tech.palm.lib.athena.AthenaImpl;

public class LogoutHelp {
    /**
     * onActivityResult uses these request codes to tell the two flows apart, so the host activity
     * must not use them for its other requests.
     */
    public static final int LOGOUT_REQ_VERIFY = 2001;
    public static final int LOGOUT_REQ_SET_PWD = 2002;

    private Activity activity;
    /**
     * May be null; the helpers then return false or an empty string. onActivityResult changes this
     * object in place.
     */
    private AccountRes account;

    public interface LogoutHelpListener{
        void verifySuccess();
        void setPwdSuccess();
    }

    private LogoutHelpListener listener;

    /**
     * With no listener, successful results still update the account but notify nobody.
     */
    public LogoutHelp(Activity activity, AccountRes account) {
        this(activity, account, null);
    }

    public LogoutHelp(Activity activity, AccountRes account, LogoutHelpListener listener) {
        this.activity = activity;
        this.account = account;
        this.listener = listener;
    }

    /**
     * Any other request code, or a result other than RESULT_OK, is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == LOGOUT_REQ_VERIFY) {
            if(resultCode == Activity.RESULT_OK) {
                if(listener != null) {
                    listener.verifySuccess();
                }
            }
        }else if(requestCode == LOGOUT_REQ_SET_PWD) {
            if(resultCode == Activity.RESULT_OK) {
                if (this.account != null) {
                    // Changes the shared account object, so a later goVerify takes the password
                    // route.
                    this.account.existPassword = true;
                }
                if(listener != null) {
                    listener.setPwdSuccess();
                }
            }
        }
    }

    public void goVerify() {
        if (havePwd()) {
            LogUtils.d("Verify pwd");
            Intent intent = new Intent(activity, VerifyPwdActivity.class);
            // VerifyPwdActivity receives whether a phone or email exists, the operation's string
            // resource id, the source "CD" and the account id.
            intent.putExtra("havePhoneOrEmail", havePhoneOrEmail());
            intent.putExtra("operation", R.string.xn_logout_account);
            intent.putExtra("source", "CD");
            intent.putExtra("accountId",
                    getAccountId());
            activity.startActivityForResult(intent, LOGOUT_REQ_VERIFY);
        } else {
            showSetPwdNote();
        }
    }

    /**
     * Records that the popup was shown, then opens a dialog that a touch outside cannot dismiss.
     * Each of the three choices records its own click label: "exit", "noexit" or "setpwd".
     */
    private void showSetPwdNote() {
        AthenaImpl.getInstance(activity).exitSetPwdPopShow();
        PromptDialog promptDialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input).
                setView(R.layout.xn_clear_set_pwd_note).
                setTitle(activity.getString(R.string.xn_set_pwd_note)).
                setCanceledOnTouchOutside(false).
                setPositiveButton(activity.getString(R.string.xn_go_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AthenaImpl.getInstance(activity).exitSetPwdPopCl("exit");
                        // With a phone or email, identity is checked through
                        // VerifyAccountActivity. With neither, no check is possible, so the
                        // listener is told of success at once.
                        if(havePhoneOrEmail()) {
                            Intent intent = new Intent(activity, VerifyAccountActivity.class);
                            intent.putExtra("operation", R.string.xn_logout_account);
                            intent.putExtra("accountId", getAccountId());
                            activity.startActivityForResult(intent, LOGOUT_REQ_VERIFY);
                        }else {
                            if(listener != null) {
                                listener.verifySuccess();
                            }
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.xn_not_logout_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing not to log out now only records the click; nothing else
                        // happens.
                        AthenaImpl.getInstance(activity).exitSetPwdPopCl("noexit");
                    }
                }).show();
        TextView note = promptDialog.findViewById(R.id.note);
        String noteText = activity.getString(R.string.xn_logout_pwd_note);
        // The link follows a space, and all spans run from noteWithSpace.length() to the end. For
        // example, note "abc" with link "Go" gives spans over indices 4 to 6.
        String noteWithSpace = noteText+" ";
        String linkText = activity.getString(R.string.xn_go_setting);
        final SpannableString sp = new SpannableString(noteWithSpace+linkText);
        sp.setSpan(new ForegroundColorSpan(activity.getColor(R.color.os_platform_basic_color_selector)),
                noteWithSpace.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new UnderlineSpan(),noteWithSpace.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the link starts SetPwdActivity with the set-password request code and closes the
        // dialog. The result comes back through onActivityResult.
        ClickableSpan setPwdSpan=new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AthenaImpl.getInstance(activity).exitSetPwdPopCl("setpwd");
                Intent intent = new Intent(activity, SetPwdActivity.class);
                activity.startActivityForResult(intent, LOGOUT_REQ_SET_PWD);
                promptDialog.dismiss();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline that ClickableSpan's default drawing adds.
                ds.setUnderlineText(false);//是否有下划线
            }
        };
        sp.setSpan(setPwdSpan, noteWithSpace.length(), sp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        note.setText(sp);
        // The link movement method is set so that taps on the ClickableSpan reach its onClick.
        note.setMovementMethod(XNLinkMovementMethod.getInstance());
    }

    /**
     * Unlike the presenter, this helper never loads the account; it uses only the one given to the
     * constructor.
     */
    public String getAccountId(){
        if(account != null){
            return account.username;
        }
        return "";
    }

    public boolean havePhoneOrEmail() {
        if (account != null) {
            // True if either the email or the phone is non-empty.
            return !TextUtils.isEmpty(account.email) || !TextUtils.isEmpty(account.phone);
        }
        return false;
    }

    public boolean havePwd() {
        if (account != null) {
            return account.existPassword;
        }
        return false;
    }
}
