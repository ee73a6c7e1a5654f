/*
 * Requests a verification code for the binding flow and keeps what later steps need: the target in
 * phone, the code type, and codeData, whose type and ticket sendCode fills in. The view is reached
 * through contextProvider, so it must be attached before sendCode runs.
 */
package app.binding.presenter;

import app.data.ContextHolder;
import app.net.JsonCallback;
import app.net.api.AccountApi;
import app.net.api.impl.AccountApiImpl;
import app.net.api.impl.VerificationApi;

import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.user.binding.view.BindingVerifyCodeActivity;

public class BindingVerifyCodePresenter extends ContextHolder<BindingVerifyCodeView> {

    public VerificationApi verifyModel;
    public AccountApi accountModel;
    public String phone;
    public VerificationCode.Data codeData;
    public int codeType;

    /**
     * sceneCode goes only to VerificationApi, and codeData gets its type and ticket from sendCode.
     */
    public BindingVerifyCodePresenter(String sceneCode) {
        verifyModel = new VerificationApi(sceneCode);
        accountModel = new AccountApiImpl();
        codeData = new VerificationCode.Data();
    }

    public void sendCode() {
        getActivity().showLoading();
        // codeType 3 sends by "SMS"; any other value, such as 2, selects "EMS".
        codeData.type = codeType == 3 ? "SMS" : "EMS";
        verifyModel.acquireCode(getActivity(), phone, codeType, codeData.type, new JsonCallback(getActivity(), VerificationCode.class) {
            @Override
            public void onResult(int requestCode, Object result, String requestUrl) {
                VerificationCode response = (VerificationCode) result;
                if (response.code == 200) {
                    getActivity().hideLoading();
                    // The ticket is stored after onCodeSent returns, so view code inside
                    // onCodeSent still sees the previous ticket.
                    contextProvider.onCodeSent();
                    codeData.ticket = response.data.ticket;
                } else {
                    getActivity().hideLoading();
                    getActivity().showToast(response.message);
                }
            }
        });
    }

    /**
     * Casts the context, so the view must be a BindingVerifyCodeActivity.
     */
    public final BindingVerifyCodeActivity getActivity() {
        return (BindingVerifyCodeActivity) contextProvider.getContext();
    }
}
