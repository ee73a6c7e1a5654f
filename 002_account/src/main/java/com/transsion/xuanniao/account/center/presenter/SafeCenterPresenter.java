/*
 * Supports the security-center screen by holding the loaded AccountRes and the first emergency
 * contact. It answers the view's questions about them: whether a password is set, a fingerprint is
 * stored, or a phone or email is present. It also binds or unbinds a fingerprint id with the
 * server. Each network method checks connectivity, shows a wait dialog and calls the
 * emergency-contact or finger model through a NetCallBack whose callbacks return early once the
 * view is detached. setAccount must run before fingerBind or fingerUnbind, because both read
 * account.xuanniaoId.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.Utils;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.model.IEmergencyContactMode;
import com.transsion.xuanniao.account.model.IFingerMode;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.data.FingerReq;
import com.transsion.xuanniao.account.model.impl.EmergencyContactMode;
import com.transsion.xuanniao.account.model.impl.FingerMode;

public class SafeCenterPresenter extends BasePresenter<ISafeCenterView> {
    private AccountRes account;
    /**
     * Only the first contact of the server list is kept; for example, a list of three keeps index
     * 0. null means there is no contact.
     */
    private EmergencyListRes.Emergency emergency;

    private IEmergencyContactMode emergencyContactMode = new EmergencyContactMode();
    private IFingerMode fingerMode = new FingerMode();

    /**
     * When offline, the method returns with no message and leaves emergency unchanged.
     */
    public void getEmergencyContacts() {
        if(!NetUtils.instance().isNetworkConnected(activity())) {
            return;
        }
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        emergencyContactMode.getContacts(activity(), new NetCallBack<EmergencyListRes>(activity(), EmergencyListRes.class) {
            @Override
            public void onSuccess(int code, EmergencyListRes result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // An empty or null list clears the held contact.
                if(result.contacts != null && result.contacts.size() > 0) {
                    emergency = result.contacts.get(0);
                } else {
                    emergency = null;
                }
                getIView().showEmergencyContact(emergency);

            }
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                getEmergencyContacts();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                // After the default failure handling, the view is shown the contact held from
                // before, so a failed refresh keeps the previous value or null.
                super.onFailed(data, tag);
                getIView().showEmergencyContact(emergency);
            }
        });
    }

    public boolean isHavePwd() {
        if(account != null) {
            return account.existPassword;
        }
        return false;
    }

    /**
     * The fingerprint is read from TeeManager rather than from account; any non-empty stored value
     * counts.
     */
    public boolean haveFingerprint() {
        return !TextUtils.isEmpty(TeeManager.instance().getFingerprint(activity()));
    }

    /**
     * Either a non-empty email or a non-empty phone is enough; the result is false while no
     * account is loaded.
     */
    public boolean havePhoneOrEmail() {
        if(account != null) {
            return !TextUtils.isEmpty(account.email) || !TextUtils.isEmpty(account.phone);
        }
        return false;
    }

    /**
     * When offline, the network-settings prompt is shown instead of returning silently as
     * getEmergencyContacts does. The request carries the device id, the finger id and the
     * account's xuanniaoId, and success passes the same fingerId back to the view.
     */
    public void fingerBind(final String fingerId) {
        if (!NetUtils.instance().isNetworkConnected(activity())) {
            NetUtils.instance().showSetNet(activity());
            return;
        }
        FingerReq params = new FingerReq();
        params.deviceId = Utils.getDeviceId(activity());
        params.finger = fingerId;
        params.palmAccountId = account.xuanniaoId;
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        try {
            fingerMode.fingerBind(activity(), params, new NetCallBack<BaseData>(activity(), BaseData.class) {
                @Override
                public void onSuccess(int code, BaseData result, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    getIView().fingerBindSuccess(fingerId);
                }
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    fingerBind(fingerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Attachment is checked before the activity is touched, because the request may have
            // failed after the view went away.
            if(isViewAttached()) {
                activity().hideWaitDialog();
                activity().warning(activity().getString(R.string.xn_net_unavailable));
            }

        }
    }

    /**
     * Builds the same request as fingerBind, but success notifies the view without the id.
     */
    public void fingerUnbind(final String fingerId) {
        if (!NetUtils.instance().isNetworkConnected(activity())) {
            NetUtils.instance().showSetNet(activity());
            return;
        }
        FingerReq params = new FingerReq();
        params.deviceId = Utils.getDeviceId(activity());
        params.finger = fingerId;
        params.palmAccountId = account.xuanniaoId;
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        try {
            fingerMode.fingerUnbind(activity(), params, new NetCallBack<BaseData>(activity(), BaseData.class) {
                @Override
                public void onSuccess(int code, BaseData result, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    getIView().fingerUnbindSuccess();
                }
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    fingerUnbind(fingerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if(isViewAttached()) {
                activity().hideWaitDialog();
                activity().warning(activity().getString(R.string.xn_net_unavailable));
            }

        }
    }

    /**
     * The view's context is cast to SafeCenterActivity, so this presenter must be attached to that
     * activity.
     */
    private SafeCenterActivity activity() {
        return (SafeCenterActivity) getIView().getContext();
    }

    public AccountRes getAccount() {
        return account;
    }

    public void setAccount(AccountRes account) {
        this.account = account;
    }

    public String getAccountId() {
        if(account != null) {
            return account.username;
        }
        return "";
    }

    public String getPhone() {
        if(account != null) {
            return account.phone;
        }
        return "";
    }

    public String getEmail() {
        if(account != null) {
            return account.email;
        }
        return "";
    }

    public EmergencyListRes.Emergency getEmergency() {
        return emergency;
    }

    public void setEmergency(EmergencyListRes.Emergency emergency) {
        this.emergency = emergency;
    }

    /**
     * Does nothing until an account is set; once one is, isHavePwd reports the new value without a
     * reload.
     */
    public void setHavePwd(boolean existPassword) {
        if(account != null) {
            account.existPassword = existPassword;
        }
    }
}
