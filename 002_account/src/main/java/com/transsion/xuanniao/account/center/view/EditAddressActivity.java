/*
 * Runs a form screen for creating or editing a saved address (contact name, phone with country
 * code, region, street, province, district, postcode, label and a default switch). onCreate
 * attaches an EditAddressViewPresenter, which holds the country code, region name and code, and
 * label; through the IEditAddressView methods the presenter reads field values and calls back
 * onSuccess, setSelectValue and onClosePopupWindow. When an "address" extra is supplied, the form
 * is filled from it. Save validates the form, then asks the presenter to modify or add. Back or
 * home on a form with content shows a discard prompt, and form state is copied to and from the
 * instance-state Bundle.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.presenter.EditAddressViewPresenter;
import com.transsion.xuanniao.account.center.presenter.IEditAddressView;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.utils.CastUtils;
import com.transsion.xuanniao.account.comm.utils.FormatUtil;
import com.transsion.xuanniao.account.comm.widget.ContactInput;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.LabelPopupWindow;
import com.transsion.xuanniao.account.comm.widget.NormalInput;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import tech.palm.lib.athena.AthenaImpl;

public class EditAddressActivity extends BaseActivity implements IEditAddressView {
    private EditAddressViewPresenter presenter;
    /**
     * Set only by the focus listeners in init; Watch uses this flag and phoneFocus so that typing
     * hides the error of the focused field alone.
     */
    private boolean contactFocus = false;
    private boolean phoneFocus = false;
    private SelectContactHelp selectContactHelp;
    /**
     * Character class of whitespace and punctuation minus '+', so picked numbers lose separators
     * but keep a leading plus: "(555) 123-4567" becomes "5551234567".
     */
    private static final String RULE_PHONE = "[\\s\\p{Punct}&&[^+]]";
    /**
     * Both request codes start CountrySelectActivity; onActivityResult tells the phone
     * country-code pick (1001) apart from the region pick (1003) by them.
     */
    private int reqSelectCountry = 1001;
    private int reqRegionSelect = 1003;
    private ContactInput contactInput;
    private PhoneInput phoneInput;
    private NormalInput addressDetailInput;
    private NormalInput provinceInput;
    private NormalInput districtInput;
    private NormalInput postcodeInput;
    private ErrorView contactError;
    private ErrorView phoneError;
    private ErrorView regionError;
    /**
     * True while the discard dialog is up, so repeated back presses do not stack a second dialog;
     * the dialog's dismiss listener clears it.
     */
    private boolean showNote = false;
    private ScrollView mScrollView;
    private RelativeLayout mLabelLayout;
    private ImageView mImgArrow;
    private LabelPopupWindow mLabelWindow;
    private TextView mLabelView;
    private TextView mTVRegion;
    /**
     * One listener instance serves both the region row and the label row; onSingleClick branches
     * on the view id.
     */
    private final EditAddressClick mClick = new EditAddressClick();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_edit_address);
        // The presenter must exist and be attached before init, because init already reads
        // presenter.getCountryCodeWithPlus() for the phone prefix.
        presenter = new EditAddressViewPresenter();
        presenter.attachView(this);
        initActionBar();
        init();

        // Present only when editing an existing address; filling runs after init so every field
        // reference is bound. Without it the form starts empty.
        Object object = getIntent().getSerializableExtra("address");
        if (object instanceof AddressesListRes.Address) {
            presenter.setAddress((AddressesListRes.Address) object);
            fillDataToPage(presenter.getAddress());
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("contact", contactInput.getText());
        outState.putString("phone", phoneInput.getText());
        outState.putInt("labelSelect", presenter.getLabelSelect());
        outState.putString("label", presenter.getLabel());
        // Region values are stored only when non-empty, so the containsKey checks on restore leave
        // the presenter's values alone otherwise.
        if (!TextUtils.isEmpty(presenter.getRegionName())) {
            outState.putString("region", presenter.getRegionName());
        }
        if (!TextUtils.isEmpty(presenter.getRegionCode())) {
            outState.putString("regionCode", presenter.getRegionCode());
        }
        outState.putString("address", addressDetailInput.getText());
        outState.putString("province", provinceInput.getText());
        outState.putString("district", districtInput.getText());
        outState.putString("postcode", postcodeInput.getText());
        outState.putString("countryCode", presenter.getCountryCode());
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate, so these restored values overwrite anything fillDataToPage took
        // from the intent extra.
        super.onRestoreInstanceState(savedInstanceState);
        contactInput.setText(CastUtils.cast(savedInstanceState.get("contact"), String.class));
        phoneInput.setText(CastUtils.cast(savedInstanceState.get("phone"), String.class));
        if (savedInstanceState.containsKey("region")) {
            presenter.setRegionName(savedInstanceState.getString("region"));
            mTVRegion.setText(presenter.getRegionName());
        }
        if (savedInstanceState.containsKey("regionCode")) {
            presenter.setRegionCode(savedInstanceState.getString("regionCode"));
        }
        addressDetailInput.setText(CastUtils.cast(savedInstanceState.get("address"), String.class));
        provinceInput.setText(CastUtils.cast(savedInstanceState.get("province"), String.class));
        districtInput.setText(CastUtils.cast(savedInstanceState.get("district"), String.class));
        postcodeInput.setText(CastUtils.cast(savedInstanceState.get("postcode"), String.class));
        presenter.setLabel(CastUtils.cast(savedInstanceState.get("label"), String.class));
        presenter.setLabelSelect(savedInstanceState.getInt("labelSelect"));
        presenter.setCountryCode(savedInstanceState.getString("countryCode"));

        // The country code was just replaced, so the phone prefix is redrawn to match it.
        phoneInput.setCc(presenter.getCountryCodeWithPlus());
        // An empty label is rebuilt from the stored index (0 gives the placeholder); a non-empty
        // label text is shown as saved.
        if (TextUtils.isEmpty(presenter.getLabel())) {
            setSelectValue(presenter.getLabelSelect());
        } else {
            this.mLabelView.setTextAppearance(R.style.font_black_15);
            this.mLabelView.setText(presenter.getLabel());
        }
    }

    private void initActionBar() {
        // The home button shows a close icon instead of an up arrow.
        getActionBar().setHomeAsUpIndicator(Utils.getPlatformIcon(Utils.mCloseIcon));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Optional string resource id for the title; -1 means the extra is absent and the default
        // title stays.
        int titleId = getIntent().getIntExtra("title", -1);
        if (titleId != -1) {
            getActionBar().setTitle(getString(titleId));
        }
    }

    private void init() {
        mTVRegion = findViewById(R.id.region);
        contactInput = findViewById(R.id.contactInput);
        phoneInput = findViewById(R.id.phoneInput);
        addressDetailInput = findViewById(R.id.addressDetailInput);
        provinceInput = findViewById(R.id.provinceInput);
        districtInput = findViewById(R.id.districtInput);
        postcodeInput = findViewById(R.id.postcodeInput);
        contactError = findViewById(R.id.contactError);
        phoneError = findViewById(R.id.phoneError);
        regionError = findViewById(R.id.regionError);

        mImgArrow = findViewById(R.id.down_arrow);
        mLabelView = findViewById(R.id.label);
        mLabelLayout = findViewById(R.id.labelL);
        mScrollView = findViewById(R.id.scrollView);

        contactError.setErrorText(getString(R.string.xn_full_name_empty));
        phoneError.setErrorText(getString(R.string.xn_phone_empty));
        regionError.setErrorText(getString(R.string.xn_region_empty));

        selectContactHelp = new SelectContactHelp(this, new SelectContactHelp.Result() {
            @Override
            public void onResult(String username, String phone, String email) {
                if (!TextUtils.isEmpty(username)) {
                    contactInput.setText(username);
                }

                if (!TextUtils.isEmpty(phone)) {
                    // A number starting with "+" is read as international: dashes become spaces
                    // and the digits between '+' and the first space become the country code.
                    // Example "+86-138-0000-0000" gives code "86" and, after RULE_PHONE, number
                    // "13800000000". With no space ("+8613800000000") no split happens and the '+'
                    // survives the cleanup.
                    if (phone.contains("+") && phone.indexOf("+") == 0) {
                        phone = phone.replace("-", " ");
                        int firstSpace = phone.indexOf(" ");
                        if (firstSpace > 0) {
                            presenter.setCountryCode(phone.substring(1, firstSpace));
                            phoneInput.setCc(presenter.getCountryCodeWithPlus());
                            phone = phone.substring(firstSpace);
                        }
                    }

                    phone = phone.replaceAll(RULE_PHONE, "");
                    phoneInput.setText(phone);
                }

                // After filling, each error view is set to match whether its field ended up empty,
                // since Watch hides errors only for a focused field.
                if (TextUtils.isEmpty(getUserName())) {
                    contactError.setVisibility(View.VISIBLE);
                } else {
                    contactError.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    phoneError.setVisibility(View.VISIBLE);
                } else {
                    phoneError.setVisibility(View.GONE);
                }
            }
        });

        // Initial prefix from the presenter's current country code, before any address or saved
        // state is applied.
        phoneInput.setCc(presenter.getCountryCodeWithPlus());
        phoneInput.setInputListener(new PhoneInput.IPhoneInputListener() {
            @Override
            public void onSelectCc() {
                Intent intent = new Intent(EditAddressActivity.this,
                        CountrySelectActivity.class);
                intent.putExtra("countryCode", presenter.getCountryCode());
                startActivityForResult(intent, reqSelectCountry);
            }
        });

        // One watcher is shared by both inputs; the focus flags decide which error it clears.
        Watch watch = new Watch();
        phoneInput.addWatch(watch);
        contactInput.addWatch(watch);

        contactInput.setClickContact(new ContactInput.ClickContact() {
            @Override
            public void onClick() {
                // The contact picker opens only when checkPermission returns true; permission
                // results are forwarded to the helper in onRequestPermissionsResult.
                if (selectContactHelp.checkPermission()) {
                    selectContactHelp.goContact();
                }
            }
        });
        findViewById(R.id.regionL).setOnClickListener(mClick);
        mLabelLayout.setOnClickListener(mClick);
        phoneInput.setEditFocus(new PhoneInput.EditFocus() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneFocus = hasFocus;
            }
        });
        contactInput.setEditFocus(new ContactInput.EditFocus() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                contactFocus = hasFocus;
            }
        });
    }

    private void fillDataToPage(AddressesListRes.Address address) {
        // Stored phones use the "code-number" form that getPhone builds. Only an exact two-part
        // split is applied: "86-13800000000" sets code "86" and number "13800000000", while
        // "86-138-0000" leaves the phone field empty and the code unchanged.
        presenter.setRegionCode(address.countryCode);
        contactInput.setText(address.userName);
        if (address.phone != null && address.phone.contains("-")) {
            String[] phoneParts = address.phone.split("-");
            if (phoneParts.length == 2) {
                presenter.setCountryCode(phoneParts[0]);
                phoneInput.setCc(presenter.getCountryCodeWithPlus());
                phoneInput.setText(phoneParts[1]);
            }
        }
        presenter.setRegionName(address.country);
        presenter.setRegionCode(address.countryCode);
        // The region text gets the filled style only when a country name exists; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(address.country)) {
            mTVRegion.setText(address.country);
            mTVRegion.setTextAppearance(R.style.font_black_15);
        }
        addressDetailInput.setText(address.address);
        provinceInput.setText(address.province);
        districtInput.setText(address.district);
        postcodeInput.setText(address.postalCode);
        // Only the label text is set here; the presenter's label index is not, so an empty label
        // keeps the placeholder.
        if (!TextUtils.isEmpty(address.label)) {
            presenter.setLabel(address.label);
            TextView v = findViewById(R.id.label);
            v.setText(presenter.getLabel());
            v.setTextAppearance(R.style.font_black_15);
        }

        // The default switch is read straight from the view later by getDefaultFlag, so no copy is
        // kept in the presenter.
        Switch defaultSwitch = findViewById(R.id.defaultSwitch);
        defaultSwitch.setChecked(address.defaultFlag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        selectContactHelp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Country-code pick for the phone: only the prefix changes, and the region is left as it
        // was.
        if (requestCode == reqSelectCountry) {
            if (resultCode == RESULT_OK) {
                presenter.setCountryCode(data.getStringExtra("key_cc"));
                phoneInput.setCc(presenter.getCountryCodeWithPlus());
            }
        } else if (requestCode == reqRegionSelect) {
            // Region pick: the shown name is localized through CountryData from the returned name
            // key, the code is stored, and the region error is cleared.
            if (resultCode == RESULT_OK && null != data) {
                presenter.setRegionName(CountryData.getCountryName(this, data.getStringExtra("key_name")));
                presenter.setRegionCode(data.getStringExtra("key_cc"));
                TextView region = findViewById(R.id.region);
                region.setText(presenter.getRegionName());
                region.setTextAppearance(R.style.font_black_15);
                regionError.setVisibility(View.GONE);
                // The picked code is saved to Athena as the previous country only when Athena has
                // no current code yet.
                if (TextUtils.isEmpty(AthenaImpl.getInstance(getApplicationContext()).getCurrentCode())) {
                    AthenaImpl.getInstance(getApplicationContext()).savePreCountryCode(data.getStringExtra("key_cc"));
                }
            }
        }

        // Every result, whatever its request code, is also passed to the contact helper so it can
        // handle its own picker request.
        selectContactHelp.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is unhooked so it no longer calls back into this finished activity; it exists
        // only if the label row was opened.
        if (mLabelWindow != null) {
            mLabelWindow.unRegisterSelectListener();
        }
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // The save action is taken as the first item of menu_save and is always enabled;
        // validation happens on tap instead.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.save) {
            // The checks do not return early, so every failing field shows its error on the same
            // tap.
            boolean isConditionsMet = true;
            if (TextUtils.isEmpty(getUserName())) {
                isConditionsMet = false;
                contactError.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(phoneInput.getText())) {
                isConditionsMet = false;
                phoneError.setVisibility(View.VISIBLE);
            }
            // The format check also runs on an empty phone, so an empty number gets both the phone
            // error view and the warning.
            if (!FormatUtil.checkPhone(phoneInput.getText())) {
                warning(getString(R.string.xn_phone_not_exist));
                isConditionsMet = false;
            }
            if (TextUtils.isEmpty(presenter.getRegionName())) {
                isConditionsMet = false;
                regionError.setVisibility(View.VISIBLE);
            }
            if (isConditionsMet) {
                if (presenter.isModify()) {
                    presenter.modifyAddress();
                } else {
                    presenter.addAddress();
                }
            }
            // The save analytics event is logged on every tap, whether or not validation passed.
            AthenaImpl.getInstance(this).addressDetailCl("save");
        }

        switch (item.getItemId()) {
            // Home logs a cancel event, then leaves at once on a blank form or asks first when
            // anything was entered.
            case android.R.id.home:
                AthenaImpl.getInstance(this).addressDetailCl("cancel");
                if (isNotEdit()) {
                    finish();
                } else {
                    exitNote();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when every text field, the region name and the label index are empty or zero and
     * the default switch is off. A loaded address with any filled field therefore counts as edited
     * even if unchanged, so leaving it prompts.
     */
    private boolean isNotEdit() {
        return TextUtils.isEmpty(getUserName()) && TextUtils.isEmpty(getAddressDetail()) && TextUtils.isEmpty(phoneInput.getText())
                && TextUtils.isEmpty(getProvince()) && TextUtils.isEmpty(getDistrict()) && TextUtils.isEmpty(getPostalCode())
                && presenter.getLabelSelect() == 0 && TextUtils.isEmpty(presenter.getRegionName()) && !getDefaultFlag();
    }

    private void exitNote() {
        if (!showNote) {
            // Giving up finishes the activity; cancel has no listener and just closes the dialog,
            // whose dismiss resets showNote.
            new PromptDialog.Builder(this, R.style.dialog_soft_input).setMessage(getString(R.string.xn_give_up_edit))
                    .setPositiveButton(getString(R.string.xn_give_up), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.xn_cancel), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showNote = false;
                        }
                    }).setCanceledOnTouchOutside(false).show();
            showNote = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the form has content and the prompt is shown; on a blank form
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isNotEdit()) {
                exitNote();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class Watch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Text set by code while neither field has focus leaves the error views as they are.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (contactFocus) {
                contactError.setVisibility(View.GONE);
            }
            if (phoneFocus) {
                phoneError.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getUserName() {
        return contactInput.getText();
    }

    @Override
    public String getAddressDetail() {
        return addressDetailInput.getText();
    }

    @Override
    public String getPhone() {
        // Joins country code and number with "-", the same form fillDataToPage splits: "86" and
        // "13800000000" give "86-13800000000".
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public String getProvince() {
        return provinceInput.getText();
    }

    @Override
    public String getDistrict() {
        return districtInput.getText();
    }

    @Override
    public String getPostalCode() {
        return postcodeInput.getText();
    }

    @Override
    public boolean getDefaultFlag() {
        Switch defaultSwitch = findViewById(R.id.defaultSwitch);
        return defaultSwitch.isChecked();
    }

    @Override
    public void onSuccess() {
        // RESULT_OK lets the launching screen know the address was saved before this screen
        // closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setSelectValue(int select) {
        this.presenter.setLabelSelect(select);
        // Index 0 means no label: placeholder text in a faded style and an empty label string. Any
        // other index gets its text from LabelPopupWindow.getOptionString.
        if (select == 0) {
            this.mLabelView.setText(getString(R.string.xn_please_select));
            this.mLabelView.setTextAppearance(R.style.font_black_15_t25);
            this.presenter.setLabel("");
        } else {
            this.presenter.setLabel(LabelPopupWindow.getOptionString(this, select));
            this.mLabelView.setText(this.presenter.getLabel());
            this.mLabelView.setTextAppearance(R.style.font_black_15);
        }
    }

    @Override
    public void onClosePopupWindow() {
        // Undoes what showLabelSelection changed: hides the blank spacer and turns the arrow back
        // down. Hiding the spacer also makes the layout listener remove itself.
        findViewById(R.id.blankL).setVisibility(View.GONE);
        mImgArrow.setImageResource(R.drawable.down_arrow_drawable);
    }

    @Override
    public Context getContext() {
        return this;
    }

    class EditAddressClick extends CustomClickListener {

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.regionL) {
                Intent intent = new Intent(EditAddressActivity.this, CountrySelectActivity.class);
                // The current region code preselects the picker; when only a name is known, the
                // code is looked up from that name.
                String code = presenter.getRegionCode();
                if (TextUtils.isEmpty(code)) {
                    code = CountryData.getCode(getContext(), presenter.getRegionName());
                }
                intent.putExtra("countryCode", code);
                // "notShowCode" goes with the region request and not with the phone-code request
                // in onSelectCc.
                intent.putExtra("notShowCode", true);
                startActivityForResult(intent, reqRegionSelect);
            } else if (v.getId() == R.id.labelL) {
                showLabelSelection();
            }
        }
    }

    private void showLabelSelection() {
        // The blank spacer below the form stays visible until onClosePopupWindow hides it, and
        // while it is visible each layout pass scrolls to the bottom.
        findViewById(R.id.blankL).setVisibility(View.VISIBLE);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (findViewById(R.id.blankL).getVisibility() == View.VISIBLE) {
                    // Posting defers the scroll until after the current layout pass has finished.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                            mScrollView.clearFocus();
                        }
                    });
                } else {
                    // Removed once the popup has closed, so a later opening adds the only one.
                    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        // The popup is built once and reused; its width comes from the label row's width at that
        // first opening only.
        if (mLabelWindow == null) {
            mLabelWindow = new LabelPopupWindow(this, null, 0, R.style.label_popupWindow);
            mLabelWindow.registerSelectListener(this);
            mLabelWindow.setWindowWidthValue(mLabelLayout.getWidth());
        }

        // Show the popup after a short delay, once the layout has settled
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup is anchored to the label row, and the arrow flips up to show it is
                // open.
                mLabelWindow.showPopupWindow(true, mLabelLayout);
                mImgArrow.setImageResource(R.drawable.up_arrow_drawable);
                mScrollView.clearFocus();
            }
        }, 120);
    }

    /**
     * True only when a child exists and the scroll offset plus viewport height equals its measured
     * height. For example, content 1500, viewport 1000 and scrollY 500 give true.
     */
    private boolean isBottom() {
        View contentView = mScrollView.getChildAt(0);
        return contentView != null && contentView.getMeasuredHeight() == (mScrollView.getScrollY() + mScrollView.getHeight());
    }
}
