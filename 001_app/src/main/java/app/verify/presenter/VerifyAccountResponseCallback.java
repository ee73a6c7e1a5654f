package app.verify.presenter;

import android.content.Context;

import app.data.ApiResponse;
import app.net.JsonCallback;

import com.transsion.xuanniao.lib.R;

public class VerifyAccountResponseCallback extends JsonCallback {

    public final VerifyAccountPresenter presenter;

    public VerifyAccountResponseCallback(VerifyAccountPresenter presenter, Context context, Class response) {
        super(context, response);
        this.presenter = presenter;
    }

    @Override
    public void onResult(int state, Object data, String status) {
        ApiResponse response = (ApiResponse) data;

        // Loading is hidden first, so it clears on every outcome.
        presenter.getActivity().hideLoading();

        // The exist check answers 200 when the account does not exist and 400001 when it does,
        // which hands control to the view; other codes show the server message.
        if(response.code == 200) {
            presenter.getActivity().showToast(presenter.getActivity().getResources().getString(R.string.account_not_exists));
        } else if(response.code == 400001) {
            //当前账号不存在
            presenter.contextProvider.onAccountNotExists();
        } else {
            presenter.getActivity().showToast(response.message);
        }

    }
}
