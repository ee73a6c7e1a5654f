/*
 * Requests a verification code for an account and tracks the answer. sendCode shows loading, picks
 * SMS or EMS from type and calls VerificationApi.acquireCode with a VerifyCodeSendCallback; on
 * code 200 that callback tells the view the code was sent and stores the returned ticket in data,
 * which this presenter owns. VerifyCodeCheckCallback treats a check answer the same way but calls
 * onSuccess. Both callbacks reach the activity through getActivity, so the view's context must be
 * a VerifyCodeActivity.
 */
package app.verify.presenter;

import android.content.Context;

import app.data.ApiResponse;
import app.data.ContextHolder;
import app.net.JsonCallback;
import app.net.api.impl.VerificationApi;

import com.transsion.xuanniao.lib.model.data.VerificationCode;
import com.transsion.xuanniao.lib.user.verify.view.VerifyCodeActivity;

public class VerifyCodePresenter extends ContextHolder<VerifyCodeView> {

    /**
     * Built in the constructor from the scene code, one model per presenter.
     */
    public VerificationApi model;

    /**
     * Only 3 selects SMS in sendCode; every other value, 0 included, selects EMS.
     */
    public int type;

    public String account;
    public String phone;
    public String title;

    //验证码基本信息
    public VerificationCode.Data data;

    /**
     * The scene code goes to VerificationApi; data is created here so sendCode can write its type
     * without a null check.
     */
    public VerifyCodePresenter(String sceneCode) {
        //初始化验证码令牌申请API
        model = new VerificationApi(sceneCode);
        data = new VerificationCode.Data();
    }

    /**
     * 请求发送验证码：type 为 3 时由手机接收，否则由邮箱接收
     */
    public void sendCode() {
        // Shown before the request; both branches of VerifyCodeSendCallback hide it again.
        getActivity().showLoading();

        //验证码由手机接收
        if (type == 3) {
            data.type = "SMS";
        }
        //验证码由邮箱接收
        else {
            data.type = "EMS";
        }
        //向后台请求发送验证码
        model.acquireCode(getActivity(), account, type, data.type, new VerifyCodeSendCallback(getActivity(), VerificationCode.class));
    }

    /**
     * The cast assumes the view's context is a VerifyCodeActivity; another context throws
     * ClassCastException.
     */
    public final VerifyCodeActivity getActivity() {
        return (VerifyCodeActivity) contextProvider.getContext();
    }

    /**
     * 验证码获取回调
     */
    public class VerifyCodeSendCallback extends JsonCallback {

        /**
         * Points at the enclosing presenter, so this callback reads and writes that presenter's
         * data.
         */
        public final VerifyCodePresenter presenter;

        public VerifyCodeSendCallback(Context context, Class<VerificationCode> response) {
            super(context, response);
            presenter = VerifyCodePresenter.this;
        }

        @Override
        public void onResult(int state, Object data, String status) {
            VerificationCode response = (VerificationCode) data;

            // Only code 200 counts, and response.data is read only in this branch.
            if(response.code == 200) {
                presenter.getActivity().hideLoading();

                // The view is told before the ticket is stored, so within onCodeSent data.ticket
                // still holds the earlier value.
                presenter.contextProvider.onCodeSent();
                //保存验证码令牌申请接口返回的重要信息ticket
                presenter.data.ticket = response.data.ticket;
            } else {
                // A failed answer hides loading too and leaves any earlier ticket in data.
                presenter.getActivity().hideLoading();
                presenter.getActivity().showToast(response.message);
            }
        }
    }

    /**
     * 验证码验证回调
     */
    public class VerifyCodeCheckCallback extends JsonCallback {

        public final VerifyCodePresenter presenter;

        public VerifyCodeCheckCallback(Context context, Class<VerificationCode> response) {
            super(context, response);
            presenter = VerifyCodePresenter.this;
        }

        @Override
        public void onResult(int state, Object data, String status) {
            // Read as a VerificationCode, but only the ApiResponse code and message are used.
            ApiResponse response = (VerificationCode) data;

            presenter.getActivity().hideLoading();

            if(response.code == 200) {
                presenter.contextProvider.onSuccess();
            } else {
                presenter.getActivity().showToast(response.message);
            }
        }
    }
}
