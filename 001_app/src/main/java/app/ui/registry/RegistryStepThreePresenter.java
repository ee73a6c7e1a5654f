/*
 * Presenter for the final registry step; it keeps the account, its type and the verification data
 * for registration, and handles the registration reply.
 */
package app.ui.registry;

import android.content.Context;

import app.data.ContextHolder;
import app.net.JsonCallback;
import app.net.api.RegistrationApi;
import app.net.api.impl.RegistrationApiImpl;

import com.transsion.xuanniao.lib.model.data.Register;
import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.registry.view.RegistryStepThreeActivity;

public class RegistryStepThreePresenter extends ContextHolder<RegistryStepThreeView> {
    public RegistrationApi registrationApi;

    public String account;
    public int accountType;
    public VerificationCode.Data verification;

    public RegistryStepThreePresenter() {
        registrationApi = new RegistrationApiImpl();
    }

    /**
     * Casts the provider's context, so the view must be backed by a RegistryStepThreeActivity, or
     * this throws ClassCastException.
     */
    public final RegistryStepThreeActivity getActivity() {
        return (RegistryStepThreeActivity) contextProvider.getContext();
    }

    public class RegisterCallback extends JsonCallback {

        public RegisterCallback(Context context, Class<Register> mClass) {
            super(context, mClass);
        }

        @Override
        public void onResult(int code, Object d, String body) {
            Register data = (Register) d;
            getActivity().hideLoading();
            if (data.code == 200) {
                contextProvider.onRegisterSuccess();
            } else {
                getActivity().showToast(data.message);
            }
        }
    }
}
