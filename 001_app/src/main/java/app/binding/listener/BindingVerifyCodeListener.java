/*
 * Forwards events from the verification code input on the binding code screen: a completed input
 * calls the presenter's sendCode, which requests a code, and a resend-enabled event turns the
 * get-code control back on.
 */
package app.binding.listener;

import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.user.binding.view.BindingVerifyCodeActivity;

public class BindingVerifyCodeListener implements SmsCodeInput.CodeListener {

    public final BindingVerifyCodeActivity activity;

    public BindingVerifyCodeListener(BindingVerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSmsInputComplete() {
        activity.presenter.sendCode();
    }

    @Override
    public void onResendEnabled() {
        activity.smsCodeInput.setGetCodeEnable(true);
    }

}
