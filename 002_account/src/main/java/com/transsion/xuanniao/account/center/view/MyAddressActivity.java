/*
 * Shows the user's saved addresses in a list and lets them add, edit, copy or delete entries. The
 * list comes from the "addresses" intent extra; if none arrives, MyAddressPresenter is asked to
 * fetch it. fillDataToPage, the IMyAddressView method, puts a list on screen. Add and edit both
 * start EditAddressActivity under reqEditAddress, and a successful return triggers a new list
 * request. Leaving by the up button or back hands the presenter's current list back to the caller
 * under "addresses". The add button turns off at ADDRESS_MAX_SIZE entries, and an offline page
 * covers the screen when there is no list and no network.
 */
package com.transsion.xuanniao.account.center.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.transsion.core.log.LogUtils;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.presenter.IMyAddressView;
import com.transsion.xuanniao.account.center.presenter.MyAddressPresenter;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.CastUtils;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.tools.ArrayUtils;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class MyAddressActivity extends BaseActivity implements IMyAddressView {
    private static final String TAG = "MyAddressActivity";

    private MyAddressPresenter presenter;
    private Button mBtnAddress;
    private ListView addressListView;
    private RelativeLayout emptyL;
    private MyAddressAdapter adapter;
    /**
     * Request code shared by the add and edit launches, so onActivityResult handles both the same
     * way.
     */
    private int reqEditAddress = 1001;
    private NoWifiPage noWifiPage;
    /**
     * Cap on saved addresses; btnAddressEnable disables the add button when the list size reaches
     * this value.
     */
    private static final int ADDRESS_MAX_SIZE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_my_address);
        presenter = new MyAddressPresenter();
        presenter.attachView(this);
        // Unchecked cast of the serializable extra; a missing extra yields null, which the check
        // below treats like an empty list.
        presenter.setAddresses((ArrayList<AddressesListRes.Address>) getIntent()
                .getSerializableExtra("addresses"));
        // Only fetch when the caller passed nothing usable; otherwise the passed list is used
        // directly and its size is reported as a show event.
        if (presenter.getAddresses() == null || presenter.getAddresses().size() == 0) {
            presenter.requestAddressList(false);
        } else {
            AthenaImpl.getInstance(this).addressShow(presenter.getAddresses().size());
        }
        initActionBar();
        init();
        // Runs even with a null list, so the empty layout is shown until a fetched list is
        // rendered.
        fillDataToPage(presenter.getAddresses());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so a network change made while the screen was hidden shows or
        // hides the offline page.
        showNoWifiPage();
        adapterBottom();
    }

    /**
     * Resizes the placeholder view to bottomMargin() each time the screen resumes.
     */
    private void adapterBottom() {
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = bottomMargin();
        placeholder.setLayoutParams(params);
    }

    private void initActionBar() {
        getActionBar().setTitle(getString(R.string.xn_my_address));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init() {
        addressListView = findViewById(R.id.addressListView);
        emptyL = findViewById(R.id.emptyL);
        mBtnAddress = findViewById(R.id.addAddress);
        mBtnAddress.setOnClickListener(new MyAddressClick());
        addressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-pressed row's address is handed to the copy/delete chooser.
                showEditSelection(adapter.getItem(position));
                return false;
            }
        });
    }

    private void showNoWifiPage() {
        // Only a null list counts as "nothing loaded"; a non-null empty list never shows the
        // offline page. The page is built once and reused, and its reload button asks the
        // presenter for the list again.
        if (presenter.getAddresses() == null && !NetUtils.instance().isNetworkConnected(getContext())) {
            if (noWifiPage == null) {
                noWifiPage = new NoWifiPage(getContext());
                noWifiPage.setReload(new NoWifiPage.Reload() {
                    @Override
                    public void onReload() {
                        presenter.requestAddressList(true);
                    }
                });
            }
            noWifiPage.show((Activity) getContext());
        } else {
            if (noWifiPage != null) {
                noWifiPage.dismiss((Activity) getContext());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the list held 4 entries (ADDRESS_MAX_SIZE - 1) before the save, the add button is
        // turned off at once, before the new list arrives. btnAddressEnable later sets it from the
        // real count.
        if (requestCode == reqEditAddress && resultCode == RESULT_OK) {
            warning(getString(R.string.xn_save_success));
            if (adapter != null && adapter.getCount() == ADDRESS_MAX_SIZE -1) {
                mBtnAddress.setEnabled(false);
            }
            presenter.requestAddressList(false);
        }
    }

    /**
     * Enabled only while size < 5; for example 4 entries leave it on and 5 turn it off. A null
     * presenter or list leaves the button as it is.
     */
    private void btnAddressEnable() {
        if (presenter != null && presenter.getAddresses() != null) {
            mBtnAddress.setEnabled(presenter.getAddresses().size() >= ADDRESS_MAX_SIZE ? false : true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button returns the same result as the back key before closing.
                setResult();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
    }

    /**
     * Puts the presenter's current list (null if none was ever loaded) under "addresses" with
     * RESULT_OK, so the caller gets any edits or deletions.
     */
    private void setResult() {
        Intent data = new Intent();
        data.putExtra("addresses", presenter.getAddresses());
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void fillDataToPage(ArrayList<AddressesListRes.Address> addresses) {
        showNoWifiPage();

        // For a non-empty list the adapter is created once, with its edit callback. Later lists
        // only replace its data, so the list view keeps the same adapter.
        if ((addresses != null && addresses.size() != 0)) {
            emptyL.setVisibility(View.GONE);
            addressListView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new MyAddressAdapter(this, addresses);
                adapter.setOnEdit(new MyAddressAdapter.OnEdit() {
                    @Override
                    public void onEdit(AddressesListRes.Address address) {
                        AthenaImpl.getInstance(getContext()).addressEditCl();
                        Intent intent = new Intent(MyAddressActivity.this, EditAddressActivity.class);
                        // The title is passed as a string resource id, not as text.
                        intent.putExtra("title", R.string.xn_address_edit);
                        intent.putExtra("address", address);
                        startActivityForResult(intent, reqEditAddress);
                    }
                });
                addressListView.setAdapter(adapter);
            } else {
                adapter.setAddresses(addresses);
            }
            LogUtils.d(TAG, "fillDataToPage addresses size := " + ArrayUtils.getListSize(addresses));
            btnAddressEnable();
        } else {
            // For a null or empty list only the empty layout is shown; the add button's state is
            // not changed here.
            emptyL.setVisibility(View.VISIBLE);
            addressListView.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void showEditSelection(AddressesListRes.Address address) {
        new PromptDialog.Builder(MyAddressActivity.this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_operating_address))
                .setItems(new String[]{getString(R.string.xn_edit_address_list_1), getString(R.string.xn_edit_address_list_2)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 copies; any other index deletes.
                        if (which == 0) {
                            copyAddress(address);
                        } else {
                            deleteAddress(address);
                        }
                    }
                })
                .show();
    }

    private void deleteAddress(AddressesListRes.Address address){
        PromptDialog dialog = new PromptDialog.Builder(MyAddressActivity.this, R.style.dialog_soft_input)
                .setMessage(getString(R.string.xn_address_delete))
                .setPositiveButton(getString(R.string.xn_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal happens only after the user confirms, and goes to the presenter
                        // by the address id.
                        presenter.removeAddress(address.id);
                    }
                })
                .setNegativeButton(getString(R.string.xn_cancel), null)
                .show();
        // The confirm button is recoloured with the error colour after the dialog is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.xn_error_text));

    }

    private void copyAddress(AddressesListRes.Address address){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the address text goes to the clipboard, not the name or phone.
        ClipData clip = ClipData.newPlainText("address",address.address);
        clipboard.setPrimaryClip(clip);
        warning(getString(R.string.xn_address_copy));
    }

    /**
     * Handles the add button through CustomClickListener's onSingleClick and starts
     * EditAddressActivity with no address, under the same request code as edits.
     */
    class MyAddressClick extends CustomClickListener {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.addAddress) {
                AthenaImpl.getInstance(getContext()).addressAddCl();
                Intent intent = new Intent(MyAddressActivity.this, EditAddressActivity.class);
                intent.putExtra("title", R.string.xn_address_add);
                startActivityForResult(intent, reqEditAddress);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The adapter's current list is saved so it can be put back if the activity is
            // recreated.
            outState.putSerializable("addressData", adapter.getAddresses());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored list is applied only when onCreate already built an adapter, which needs a
        // non-empty list at that point. The button state is then set from the presenter's list
        // either way.
        ArrayList<AddressesListRes.Address> addressData = CastUtils.cast(savedInstanceState.get("addressData"), ArrayList.class);
        if (adapter != null && presenter != null) {
            presenter.setAddresses(addressData);
            adapter.setAddresses(presenter.getAddresses());
        }
        btnAddressEnable();
    }
}
