/*
 * Loads the user's saved addresses through the address model and deletes one by id. The last
 * loaded list is kept in a field and pushed to the view after each change. Both requests run
 * through a NetCallBack that hides the wait dialog on success and re-issues the same request from
 * onRetry. removeAddress edits the held list in place rather than reloading it, so it needs
 * requestAddressList or setAddresses to have filled that list first.
 */
package com.transsion.xuanniao.account.center.presenter;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.model.IAddressMode;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.impl.AddressMode;

import java.util.ArrayList;

public class MyAddressPresenter extends BasePresenter<IMyAddressView> {
    private IAddressMode addressMode = new AddressMode();
    /**
     * Last list received from the server, or set by the view. It is null until one of those
     * happens.
     */
    private ArrayList<AddressesListRes.Address> addresses;

    public MyAddressPresenter() {
    }

    /**
     * isLoading only controls whether the wait dialog is shown; the retry path passes false, so a
     * retry does not show the dialog again.
     */
    public void requestAddressList(boolean isLoading) {
        if(isLoading) {
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
        }

        // If starting the request throws, the dialog is hidden and a network-unavailable warning
        // is shown instead.
        try {
            addressMode.getAddresses(activity(), new NetCallBack<AddressesListRes>(activity(), AddressesListRes.class) {
                @Override
                public void onSuccess(int code, AddressesListRes result, String tag) {
                    // Callbacks can arrive after the view has gone, so every view update is
                    // skipped once it is detached.
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    addresses = result.addresses;
                    getIView().fillDataToPage(addresses);

                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    requestAddressList(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }

    }

    public void removeAddress(final String id) {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        addressMode.removeAddress(activity(), id, new NetCallBack<BaseData>(activity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                activity().hideWaitDialog();
                // Only the first entry whose id equals the removed id is dropped from the local
                // list, and the page is refilled from it. addresses must be non-null here because
                // the loop reads its size.
                for (int i = 0; i < addresses.size(); i++) {
                    AddressesListRes.Address address = addresses.get(i);
                    if (address.id.equals(id)) {
                        addresses.remove(i);
                        break;
                    }
                }
                getIView().fillDataToPage(addresses);
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                removeAddress(id);
            }
        });
    }

    /**
     * The view's context is cast to MyAddressActivity, so this presenter must be attached to a
     * view hosted by that activity.
     */
    private MyAddressActivity activity() {
        return (MyAddressActivity) getIView().getContext();
    }

    public ArrayList<AddressesListRes.Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<AddressesListRes.Address> addresses) {
        this.addresses = addresses;
    }


}
