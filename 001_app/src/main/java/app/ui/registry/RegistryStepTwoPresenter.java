/*
 * Drives the code step of registration. requestCode asks the server for a code, CodeSentCallback
 * stores the returned ticket in the shared verification object, and CodeVerifyCallback reports the
 * result of checking a code. account and accountType must be set before requestCode runs.
 */
package app.ui.registry;

import android.content.Context;

import app.data.ContextHolder;
import app.net.JsonCallback;
import app.net.api.impl.VerificationApi;

import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.registry.view.RegistryStepTwoActivity;

public class RegistryStepTwoPresenter extends ContextHolder<RegistryStepTwoView> {

    public VerificationApi verificationApi;

    public String account;

    public int accountType;

    public VerificationCode.Data verification;

    public RegistryStepTwoPresenter() {
        verification = new VerificationCode.Data();
        // Every request from this presenter uses the REGISTER scene code.
        verificationApi = new VerificationApi("REGISTER");
    }

    public final RegistryStepTwoActivity getActivity() {
        return (RegistryStepTwoActivity) contextProvider.getContext();
    }

    public void requestCode() {
        // Each callback hides this indicator in onResult, on success and failure alike.
        getActivity().showLoading();
        // accountType 3 selects SMS; any other value, including the default 0, selects EMS.
        verification.type = accountType == 3 ? "SMS" : "EMS";
        verificationApi.acquireCode(getActivity(), account, accountType, verification.type, new CodeSentCallback(getActivity(), VerificationCode.class));
    }

    public class CodeVerifyCallback extends JsonCallback {

        public CodeVerifyCallback(Context context, Class<VerificationCode> mClass) {
            super(context, mClass);
        }

        @Override
        public void onResult(int code, Object d, String body) {
            VerificationCode data = (VerificationCode) d;
            getActivity().hideLoading();
            if (data.code == 200) {
                contextProvider.onVerifySuccess();
            } else {
                getActivity().showToast(data.message);
            }
        }
    }

    public class CodeSentCallback extends JsonCallback {

        public CodeSentCallback(Context context, Class<VerificationCode> mClass) {
            super(context, mClass);
        }

        @Override
        public void onResult(int code, Object d, String body) {
            VerificationCode data = (VerificationCode) d;
            getActivity().hideLoading();
            if (data.code == 200) {
                contextProvider.onCodeSent();
                // The ticket is stored only after onCodeSent returns, so the view cannot read the
                // new ticket inside that call. verifyCode takes this ticket later.
                verification.ticket = data.data.ticket;
            } else {
                getActivity().showToast(data.message);
            }
        }
    }
}
