/*
 * Forwards SmsCodeInput events to VerifyCodeActivity: a completed input calls the presenter's
 * sendCode, and the resend event turns the get-code control back on.
 */
package app.verify.input;

import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.user.verify.view.VerifyCodeActivity;

/**
 * 验证码输入监听
 */
public class VerifyCodeInputListener implements SmsCodeInput.CodeListener {

    public final VerifyCodeActivity activity;

    public VerifyCodeInputListener(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSmsInputComplete() {
        //验证码发送
        activity.presenter.sendCode();
    }

    @Override
    public void onResendEnabled() {
        activity.smsCodeInput.setGetCodeEnable(true);
    }
}
