/*
 * Forwards code input events on registration step two: completing the input calls the presenter's
 * requestCode, and a resend-enabled event turns the get-code control back on.
 */
package app.registry.listener;

import com.transsion.xuanniao.lib.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.lib.registry.view.RegistryStepTwoActivity;

public class SmsCodeInputListener implements SmsCodeInput.CodeListener {

    public final RegistryStepTwoActivity activity;

    public SmsCodeInputListener(RegistryStepTwoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSmsInputComplete() {
        activity.presenter.requestCode();
    }

    @Override
    public void onResendEnabled() {
        activity.smsCodeInput.setGetCodeEnable(true);
    }

}
