/*
 * Drives the emergency-contact form: the view supplies name, email and phone, and binding() sends
 * an add request or an update request through the contact model, depending on whether an existing
 * contact with an id was set. The contact set before the form is filled also provides the initial
 * name, email and phone. The country code is cached here and defaulted from CountryData on first
 * read. Both requests show a wait dialog first; on success they hide it and call the view's
 * onSuccess, and a retry reruns binding(). Callbacks return early once the view is detached, so a
 * closed screen is not touched.
 */
package com.transsion.xuanniao.account.bind.contact.presenter;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.IEmergencyContactMode;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;
import com.transsion.xuanniao.account.model.impl.EmergencyContactMode;

import tech.palm.lib.athena.AthenaImpl;

public class BindingEmergencyContactPresenter extends BasePresenter<IBindingEmergencyContactView> {
    /**
     * One model instance serves both the add and the update request.
     */
    private IEmergencyContactMode  emergencyContactMode = new EmergencyContactMode();
    /**
     * Contact being edited; null means a new contact, which makes getId() return "" and sends
     * binding() to addContact().
     */
    private EmergencyListRes.Emergency emergency;
    /**
     * Country code digits without the leading plus; an empty value is replaced by the CountryData
     * default on the next getCountryCode() call.
     */
    private String countryCode;

    /**
     * The id picks the request: a contact passed in with id "7" goes to changeContact, while no
     * contact or an empty id goes to addContact.
     */
    public void binding() {
        if (TextUtils.isEmpty(getId())) {
            addContact();
        } else {
            changeContact();
        }
    }

    private void addContact() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        AddContactReq contactReq = new AddContactReq();
        contactReq.userName = getIView().getUserName();
        contactReq.email = getIView().getEmail();
        // The phone is sent only when the field has text, because the view's getPhone() always
        // prefixes the code and a dash and would return a non-empty value even for an empty field.
        if (!TextUtils.isEmpty(getIView().getEditPhone())) {
            contactReq.phone = getIView().getPhone();
        }
        emergencyContactMode.addContact(activity(), contactReq, new NetCallBack<BaseData>(activity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                // The request may finish after the screen has closed, so nothing touches the view
                // or activity once it is detached.
                if (!isViewAttached()) {
                    return;
                }
                // Success is recorded with 1 and an empty code; the failure path records 0 with
                // the server's code.
                AthenaImpl.getInstance(activity()).addEmergencyResult(1, "");
                activity().hideWaitDialog();
                getIView().onSuccess();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                // Retry reruns binding() rather than addContact, so the add-or-update choice is
                // made again from the current id.
                binding();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                // Base failure handling runs before the attach check, so it happens even after the
                // view is gone; only the result recording is skipped then.
                super.onFailed(data, tag);
                if (!isViewAttached()) {
                    return;
                }
                AthenaImpl.getInstance(activity()).addEmergencyResult(0, String.valueOf(data.code));
            }
        });
    }

    private void changeContact() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        UpdateContactReq updateContactReq = new UpdateContactReq();
        updateContactReq.userName = getIView().getUserName();
        updateContactReq.email = getIView().getEmail();
        if (!TextUtils.isEmpty(getIView().getEditPhone())) {
            updateContactReq.phone = getIView().getPhone();
        }
        // The update request differs from the add request only in carrying the existing contact's
        // id.
        updateContactReq.id = getId();
        emergencyContactMode.updateContact(activity(), updateContactReq, new NetCallBack<BaseData>(activity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                getIView().onSuccess();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                binding();
            }
        });
    }

    /**
     * The attached view's context must be the binding activity; any other context makes this cast
     * throw ClassCastException.
     */
    private BindingEmergencyContactActivity activity() {
        return (BindingEmergencyContactActivity) getIView().getContext();
    }

    /**
     * For example, a code of "44" gives "+44" for display in the phone input.
     */
    public String getCountryCodeWithPlus(){
        return "+" + getCountryCode();
    }

    /**
     * A value set through setCountryCode is returned as is. An empty one, for example from a
     * stored phone with no dash, is replaced once by the CountryData default and then cached.
     */
    public String getCountryCode(){
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns "" rather than null when there is no contact, which binding() treats as the add
     * case.
     */
    public String getId() {
        if (emergency != null) {
            return emergency.id;
        }
        return "";
    }

    public EmergencyListRes.Emergency getEmergency() {
        return emergency;
    }

    public void setEmergency(EmergencyListRes.Emergency emergency) {
        this.emergency = emergency;
    }

    public String getUserName() {
        if (emergency != null) {
            return emergency.userName;
        }
        return "";
    }

    /**
     * Stored phones take the form "code-number", and this returns the part after the first dash:
     * "44-7700900" gives "7700900". A phone with no dash, or with nothing after the dash, gives
     * "". With more dashes only the second segment comes back, so "1-555-0100" gives "555".
     */
    public String getPhone() {
        if (emergency != null && !TextUtils.isEmpty(emergency.phone) && emergency.phone.contains("-")) {
            String [] list = emergency.phone.split("-");
            if (list.length > 1) {
                return list[1];
            }
        }
        return "";
    }

    public String getEmail() {
        if (emergency != null) {
            return emergency.email;
        }
        return "";
    }
}
