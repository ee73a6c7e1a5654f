/*
 * Shows a single-choice dialog of man, female and secrecy, and sends the chosen gender code to the
 * account update service when it differs from the starting one. Gender codes are 1 and 2 for the
 * first two items and 0 for the third. The dialog is built on the first show() and only shown
 * again after that. On success the listener receives the code and the dialog is dismissed.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.DialogInterface;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;

import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;

public class EditGenderView {
    /**
     * Gender code of the current choice, reset to the passed value on every show().
     */
    private int selectGender;
    private ModifyListen modifyListen;
    private PromptDialog promptDialog;
    private BaseActivity activity;

    public void show(BaseActivity activity, int gender) {
        this.activity = activity;
        selectGender = gender;
        // Maps the gender code to a list position: 1 goes to 0, 2 goes to 1, and any other value,
        // such as 0, goes to 2.
        int index = (gender - 1) == 0 || (gender - 1) == 1 ? gender - 1 : 2;
        String[] items = new String[3];
        items[0] = activity.getString(R.string.xn_man);
        items[1] = activity.getString(R.string.xn_female);
        items[2] = activity.getString(R.string.xn_secrecy);
        if (promptDialog == null) {
            promptDialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setTitle(activity.getString(R.string.xn_select_gender))
                    .setCanceledOnTouchOutside(false)
                    .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reverses the mapping above: position 0 gives 1, position 1 gives 2,
                            // and position 2 gives 0.
                            selectGender = (which + 1) % 3;
                        }
                    })
                    .setPositiveButton(activity.getString(R.string.xn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(activity).modifySexualCl("confirm");
                            // Compares with the gender captured when the dialog was built; an
                            // unchanged choice sends no request.
                            if (selectGender != gender) {
                                modifyGender(selectGender);
                            }
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(activity).modifySexualCl("cancel");
                        }
                    }).show();

        } else if (!promptDialog.isShowing()) {
            // Later calls reuse the existing dialog, so its items and initial selection stay as
            // first built.
            promptDialog.show();
        }
    }

    public void setModifyListen(ModifyListen modifyListen) {
        this.modifyListen = modifyListen;
    }

    private void modifyGender(int gender) {
        activity.showWaitDialog(activity.getString(R.string.xn_loading));
        IAccountMode accountMode = new AccountMode();
        // Values are Integer here, unlike the String maps of the other edit views.
        HashMap<String, Integer> params = new HashMap<>();
        params.put("gender", gender);
        try {
            accountMode.accountUpdate(activity, params, new NetCallBack<EncryptRes>(activity, EncryptRes.class) {
                @Override
                public void onSuccess(int httpCode, EncryptRes data, String tag) {
                    AthenaImpl.getInstance(EditGenderView.this.activity).modifySexualResult(1, null);
                    EditGenderView.this.activity.hideWaitDialog();
                    if (modifyListen != null) {
                        // Passes the code that was sent, not one read back from the response.
                        modifyListen.onSuccess(gender);
                    }
                    if (promptDialog != null) {
                        promptDialog.dismiss();
                    }
                }

                // Resends the same gender code.
                @Override
                public void onRetry() {
                    modifyGender(gender);
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    AthenaImpl.getInstance(EditGenderView.this.activity).modifySexualResult(0, String.valueOf(data.code));
                    super.onFailed(data, tag);
                }
            });
        } catch (Exception e) {
            // Reached only when sending throws; server failures arrive in onFailed.
            e.printStackTrace();
            activity.hideWaitDialog();
            activity.warning(activity.getString(R.string.xn_net_unavailable));
        }
    }

    public interface ModifyListen {
        void onSuccess(int gender);
    }
}
