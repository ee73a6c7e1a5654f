/*
 * Builds an add-or-update address request and sends it. The request combines form values read from
 * the view with the label, region name and region code held here. setAddress decides the mode: a
 * non-null address makes isModify true, and modifyAddress then sends that address's id. Both
 * requests handle results the same way. Success reports 1, hides the wait dialog and notifies the
 * view. Failure reports 0 with the code. Retry reruns the whole request. An exception thrown while
 * sending shows the network-unavailable warning.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.IAddressMode;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.impl.AddressMode;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Description：编辑地址
 */

public class EditAddressViewPresenter extends BasePresenter<IEditAddressView>{
    private IAddressMode addressMode = new AddressMode();
    /**
     * Filled lazily from CountryData when empty. It is not sent; the request uses regionCode
     * instead.
     */
    private String countryCode;
    private String label;
    /**
     * A null address means a new address is being added; a non-null one is the address being
     * edited.
     */
    private AddressesListRes.Address address;
    private String regionName;
    private String regionCode;
    /**
     * Only stored here for the view to read back.
     */
    private int labelSelect;

    public void addAddress() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        // A null id tells the server to create a new address instead of updating one.
        AddAddressReq addAddressReq = makeAddAddressReq(null);
        // An exception thrown synchronously by makeAddAddressReq or addressMode.addAddress lands
        // here, which hides the dialog and warns about the network.
        try {
            addressMode.addAddress(activity(), addAddressReq,
                    new NetCallBack<BaseEncryptRes>(activity(), BaseEncryptRes.class) {
                        @Override
                        public void onSuccess(int code, BaseEncryptRes result, String tag) {
                            if(!isViewAttached()) {
                                return;
                            }
                            // Success is reported with result 1 and no message before the view is
                            // told.
                            AthenaImpl.getInstance(activity()).modifyAddresResult(1,null);
                            activity().hideWaitDialog();
                            getIView().onSuccess();
                        }

                        @Override
                        public void onRetry() {
                            if(!isViewAttached()) {
                                return;
                            }
                            // A retry rebuilds the request, so it picks up whatever the form holds
                            // at that moment.
                            addAddress();
                        }

                        @Override
                        public void onFailed(BaseData data,String tag) {
                            if(!isViewAttached()) {
                                return;
                            }
                            // The failure code is reported before the base class handles the
                            // failure.
                            AthenaImpl.getInstance(activity()).modifyAddresResult(0,String.valueOf(data.code));
                            super.onFailed(data,tag);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    public void modifyAddress() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        // setAddress must have been called with a non-null address first, because address.id is
        // read here.
        AddAddressReq addAddressReq = makeAddAddressReq(address.id);
        try {
            addressMode.updateAddress(activity(), addAddressReq,
                    new NetCallBack<BaseEncryptRes>(activity(), BaseEncryptRes.class) {
                        @Override
                        public void onSuccess(int code, BaseEncryptRes result, String tag) {
                            if(!isViewAttached()) {
                                return;
                            }
                            AthenaImpl.getInstance(activity()).modifyAddresResult(1,null);
                            activity().hideWaitDialog();
                            getIView().onSuccess();
                        }

                        @Override
                        public void onRetry() {
                            if(!isViewAttached()) {
                                return;
                            }
                            modifyAddress();
                        }

                        @Override
                        public void onFailed(BaseData data,String tag) {
                            if(!isViewAttached()) {
                                return;
                            }
                            AthenaImpl.getInstance(activity()).modifyAddresResult(0,String.valueOf(data.code));
                            super.onFailed(data,tag);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Reads the view's fields when it is called, not when the screen opened. The country fields
     * come from regionName and regionCode, not countryCode, and the label is never null.
     */
    private AddAddressReq makeAddAddressReq(String id) {
        AddAddressReq addAddressReq = new AddAddressReq();
        addAddressReq.id = id;
        addAddressReq.userName = getIView().getUserName();
        addAddressReq.label = getLabel();
        addAddressReq.address = getIView().getAddressDetail();
        addAddressReq.phone = getIView().getPhone();
        addAddressReq.country = getRegionName();
        addAddressReq.countryCode = getRegionCode();
        addAddressReq.province = getIView().getProvince();
        addAddressReq.district = getIView().getDistrict();
        addAddressReq.postalCode = getIView().getPostalCode();
        addAddressReq.defaultFlag = getIView().getDefaultFlag();

        return addAddressReq;
    }

    /**
     * The view's context must be an EditAddressActivity, or this cast throws.
     */
    private EditAddressActivity activity() {
        return (EditAddressActivity) getIView().getContext();
    }

    public boolean isModify(){
        return address != null;
    }

    public AddressesListRes.Address getAddress() {
        return address;
    }

    public void setAddress(AddressesListRes.Address address) {
        this.address = address;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * 获取国家码
     * @return
     */
    public String getCountryCode() {
        // The first call with an empty code fills it from CountryData, and later calls reuse that
        // value.
        if(TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        return countryCode;
    }

    /**
     * 获取带加号的国家码
     * @return
     */
    public String getCountryCodeWithPlus() {
        // Adds a plus to the code: for example, "44" becomes "+44". If the code is still empty
        // after the lookup, it is returned unchanged, without a plus.
        if(TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(getIView().getContext());
        }
        if(TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "+" + countryCode;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public int getLabelSelect() {
        return labelSelect;
    }

    public void setLabelSelect(int labelSelect) {
        this.labelSelect = labelSelect;
    }

    public String getLabel() {
        // A null or empty label becomes "", so the request never carries null here.
        return TextUtils.isEmpty(label) ? "" : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
