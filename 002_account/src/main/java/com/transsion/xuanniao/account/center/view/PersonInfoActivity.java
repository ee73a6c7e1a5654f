/*
 * Shows and edits the signed-in user's profile: avatar, nickname, account id, full name, gender,
 * birthday, region, addresses and signature. The activity is the view of a PersonInfoPresenter,
 * which holds the account and calls back into fillDataToPage, fillAddressesToPage,
 * uploadAvatarSuccess, modifyAccountDone and accountExist. Each row opens a dialog or a child
 * activity; dialog results go straight to presenter setters, and child results come back through
 * onActivityResult under the request codes reqCountrySelect and reqAddress. PortraitHelp owns the
 * avatar picking flow and its temp file, and that file's path is carried across instance-state
 * saves.
 */
package com.transsion.xuanniao.account.center.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.center.presenter.IPersonInfoView;
import com.transsion.xuanniao.account.center.presenter.PersonInfoPresenter;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.AthenaUtils;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.utils.OSUtils;
import com.transsion.xuanniao.account.comm.widget.CustomClickListener;
import com.transsion.xuanniao.account.comm.widget.ModifyNickName;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.user.UserInfoImpl;

public class PersonInfoActivity extends BaseActivity implements IPersonInfoView{

    private final String mGenderString = "mGenderString";
    private PersonInfoPresenter presenter;
    private EditAccountIdView editAccountIdView;

    private PortraitHelp portraitHelp;
    /**
     * Request codes that onActivityResult checks; the portrait helper receives every result as
     * well, so its own codes must differ from these two.
     */
    private final int reqCountrySelect = 1007;
    private final int reqAddress = 1008;
    /**
     * The address row label, written by init, fillAddressesToPage and read back in onPause.
     */
    private TextView mAddress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is attached before setAccount and requestAddressList, so that any callback
        // they trigger finds a view to fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_person_info);
        presenter = new PersonInfoPresenter();
        presenter.attachView(this);
        presenter.setAccount((AccountRes) getIntent().getSerializableExtra("account"));
        // The stored country code is derived from the account's state name, the same lookup the
        // region row falls back to when the presenter has no code.
        AthenaImpl.getInstance(getApplicationContext()).saveSelectCountryCode(CountryData.getCode(getContext(),presenter.getState()));
        presenter.requestAddressList();
        initActionBar();
        init();
        AthenaImpl.getInstance(getContext()).myInfoShow(AthenaUtils.infoStatus(presenter.getAccount()));
    }

    private void initActionBar(){
        getActionBar().setTitle(getString(R.string.xn_person_info));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Also called again from onRestoreInstanceState, which replaces portraitHelp with a fresh
     * helper before its saved paths are put back.
     */
    private void init(){
        portraitHelp = new PortraitHelp(this, new PortraitHelp.Result() {
            @Override
            public void onFinish(File outFile) {
                // The upload is started with the cropped file's extension and byte size; the file
                // itself is fetched later through getPortraitFile.
                presenter.startUploadPortrait("jpg", outFile.length());
            }
        });
        findViewById(R.id.portrait).setOnClickListener(new PersonClick());
        findViewById(R.id.nicknameL).setOnClickListener(new PersonClick());
        findViewById(R.id.usernameL).setOnClickListener(new PersonClick());
        findViewById(R.id.fullNameL).setOnClickListener(new PersonClick());
        findViewById(R.id.genderL).setOnClickListener(new PersonClick());
        findViewById(R.id.birthdayL).setOnClickListener(new PersonClick());
        findViewById(R.id.regionL).setOnClickListener(new PersonClick());
        findViewById(R.id.addressL).setOnClickListener(new PersonClick());
        findViewById(R.id.signatureL).setOnClickListener(new PersonClick());
        mAddress = findViewById(R.id.address);
        // The address label starts from the text onPause last stored, or the not-filled-in string
        // when nothing was stored, until the address list request answers.
        boolean isAddressEmpty = TextUtils.isEmpty(UserInfoImpl.getInstance().getAddress());
        mAddress.setText(isAddressEmpty ? getString(R.string.xn_not_filled_in) : UserInfoImpl.getInstance().getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AthenaImpl.getInstance(getApplication()).exitMyInfo(AthenaUtils.infoStatus(presenter.getAccount()));
        presenter.detachView();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter.getAccount() != null) {
            outState.putSerializable("account", presenter.getAccount());
        }

        // The helper's photo path, image Uri and output file are kept as strings so a picture flow
        // interrupted by process death can resume; a null Uri is stored as a null string.
        if (portraitHelp != null) {
            outState.putString("currentPhotoPath", portraitHelp.getCurrentPhotoPath());
            outState.putString("imageUri", portraitHelp.getImageUri() == null ? null : portraitHelp.getImageUri().toString());
            outState.putString("outFile", portraitHelp.getOutFile().getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // init runs only when an account was saved, and it runs before the portrait fields are
        // restored, so those fields land on the new helper.
        if (savedInstanceState.containsKey("account")) {
            presenter.setAccount((AccountRes) savedInstanceState.getSerializable("account"));
            init();
        }

        if (portraitHelp != null) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                portraitHelp.setCurrentPhotoPath(savedInstanceState.getString("currentPhotoPath"));
            }
            if (savedInstanceState.containsKey("imageUri")) {
                String imageUri = savedInstanceState.getString("imageUri");
                // putString with null still creates the key, so the value is checked before
                // Uri.parse.
                if (!TextUtils.isEmpty(imageUri)) {
                    portraitHelp.setImageUri(Uri.parse(savedInstanceState.getString("imageUri")));
                }
            }
            if (savedInstanceState.containsKey("outFile")) {
                portraitHelp.setOutFile(new File(savedInstanceState.getString("outFile")));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow only finishes the activity; the call still falls through to the
                // superclass.
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("requestCode:"+requestCode + "  resultCode:"+resultCode);
        if(requestCode == reqCountrySelect){
            // The region change is applied only on RESULT_OK with data; the chosen name and
            // country code are sent as one change under the "state" key.
            if (resultCode == RESULT_OK && data != null) {
                String region = data.getStringExtra("key_name");
                String code = data.getStringExtra("key_cc");
                HashMap<String, String> params = new HashMap<>();
                params.put("state", region);
                params.put("countryCode", code);
                presenter.modifyInfo(params, "state", true);
                AthenaImpl.getInstance(getApplicationContext()).saveSelectCountryCode(CountryData.getCode(getContext(),region));
            }
        }else if (requestCode == reqAddress) {
            // Unlike the region branch, the address list is taken whenever data is present,
            // whatever the result code.
            if (data != null) {
                presenter.setAddresses((ArrayList<AddressesListRes.Address>) data.getSerializableExtra("addresses"));
                fillAddressesToPage(presenter.getAddresses());
            }
        }
        // Forwarded for every request code, including the two handled above, so the helper must
        // ignore codes it did not issue.
        portraitHelp.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the address label exactly as shown, placeholder text included, so init can show
        // it on the next launch.
        UserInfoImpl.getInstance().saveAddress(mAddress.getText().toString());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        portraitHelp.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void fillDataToPage(final AccountRes account) {
        // Runs each time the presenter delivers account data; the account is saved and its country
        // code given to the presenter for the region row.
        TeeManager.instance().saveAccountInfo(this, account);
        presenter.setCountryCode(account.countryCode);
        final RoundImageView portrait = findViewById(R.id.portrait);
        // With storage available the avatar comes from AvatarManager's cache; on a miss the cache
        // is cleared, the URL is downloaded and the cache is read again once saving finishes.
        // Without storage Glide loads the URL directly, using the default portrait on a null URL
        // or an error.
        if (OSUtils.sDCardAvailable(this)) {
            Bitmap bitmap = AvatarManager.instance().getCache(this, account.avatarUrl);
            if (bitmap == null) {
                AvatarManager.instance().clearCache(this);
                AvatarManager.instance().saveAvatar(this, account.avatarUrl, new BitmapUtils.SaveBitmap() {
                    @Override
                    public void onFinish(String filePath) {
                        Bitmap bitmap = AvatarManager.instance().getCache(PersonInfoActivity.this, account.avatarUrl);
                        if (bitmap != null) {
                            portrait.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                portrait.setImageBitmap(bitmap);
            }
        } else {
            Glide.with(this.getApplicationContext()).load(account.avatarUrl)
                    .apply(portraitOptions())
                    .into(portrait);
        }

        TextView v = findViewById(R.id.nickName);
        // An empty nickname shows the username instead of the not-filled-in text.
        v.setText(TextUtils.isEmpty(account.nickname) ? account.username : account.nickname);

        v = findViewById(R.id.username);
        v.setText(getValue(account.username));

        v = findViewById(R.id.fullName);
        v.setText(getValue(account.fullName));

        v = findViewById(R.id.gender);
        // Gender comes from the presenter, not the account: 1 shows male, 2 female, and any other
        // value, for example 0, shows the secrecy string.
        if (presenter.getGender() == 1) {
            v.setText(getString(R.string.xn_man));
        } else if (presenter.getGender() == 2) {
            v.setText(getString(R.string.xn_female));
        } else {
            v.setText(getString(R.string.xn_secrecy));
        }

        v = findViewById(R.id.birthday);
        v.setText(getValue(account.birthday));

        v = findViewById(R.id.region);
        v.setText(getValue(account.state));

        // The address view is looked up but not written here; its text stays as set by init or
        // fillAddressesToPage.
        v = findViewById(R.id.address);

        v = findViewById(R.id.signature);
        v.setText(getValue(account.signature));

        // A username that cannot be modified is dimmed to 40% opacity; the click handler blocks
        // the edit separately.
        if (!presenter.canBeModified()) {
            findViewById(R.id.usernameL).setAlpha(0.4f);
        }
    }

    @Override
    public void uploadAvatarSuccess(final String avatarUrl) {
        TeeManager.instance().saveAccountInfo(this, presenter.getAccount());
        if (OSUtils.sDCardAvailable(this)) {
            // The new avatar is decoded on the calling thread before the background thread deletes
            // the output file, so the bitmap survives the deletion and is what goes into the
            // cache.
            final Bitmap bitmap = BitmapUtils.decodeFile(portraitHelp.getOutFile().getPath());

            RoundImageView portrait = findViewById(R.id.portrait);
            if (bitmap != null) {
                portrait.setImageBitmap(bitmap);
            }

            // File removal and cache rewrite happen off the main thread; when storage is
            // unavailable neither the view nor the cache is updated here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    removeOutFile();
                    AvatarManager.instance().clearCache(getApplicationContext());
                    AvatarManager.instance().saveAvatar(getApplicationContext(), avatarUrl, bitmap);
                }
            }).start();
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void fillAddressesToPage(ArrayList<AddressesListRes.Address> addresses) {
        // The first address with defaultFlag set wins. With none, the label shows a count, for
        // example 3 addresses gives the count string with 3; a default without a label shows the
        // default-set text, otherwise "default:label".
        if (addresses != null && addresses.size() > 0) {
           AddressesListRes.Address defaultAddress = null;
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).defaultFlag) {
                    defaultAddress = addresses.get(i);
                    break;
                }
            }
            TextView address = findViewById(R.id.address);
            if (defaultAddress == null) {
                address.setText(getRS(R.string.xn_address_num,addresses.size()));
                return;
            }
            if (TextUtils.isEmpty(defaultAddress.label)) {
                address.setText(getString(R.string.xn_address_default_set));
                return;
            }
            address.setText(getString(R.string.xn_address_default) + ":" + defaultAddress.label);
        } else {
            // A null or empty list shows the not-filled-in text.
            mAddress.setText(getString(R.string.xn_not_filled_in));
        }
    }

    @Override
    public File getPortraitFile() {
        return portraitHelp.getOutFile();
    }

    @Override
    public void removeOutFile() {
        // The helper is null until init has run.
        if (portraitHelp != null) {
            portraitHelp.removeOutFile();
        }
    }

    @Override
    public void modifyAccountDone() {
        // Expects the account-id dialog created by the username row to exist; the settings
        // provider URI is then notified of the change.
        editAccountIdView.dismiss();
        SettingManager.notifyChange(this, ProviderConfigs.URI_SETTING);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void accountExist() {
        // The account-id dialog may not have been created yet. It was closed for the password
        // popup, so it is shown again with the rejected id marked.
        if (editAccountIdView != null) {
            editAccountIdView.show(this, presenter.getAccountId());
            editAccountIdView.setExitError();
        }
    }

    /**
     * One instance is made per row and dispatches on the clicked view's id.
     */
    class PersonClick extends CustomClickListener{

        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.portrait) {
                AthenaImpl.getInstance(getContext()).myPhotoCl();
                // The avatar picker opens only when the helper's permission check passes on this
                // click.
                if(portraitHelp.checkPermission()) {
                    portraitHelp.showAvatarSelection();
                }
            } else if (v.getId() == R.id.nicknameL) {
                AthenaImpl.getInstance(getContext()).myNicknameCl();
                ModifyNickName modifyNickName = new ModifyNickName();
                modifyNickName.setModifyListen(new ModifyNickName.ModifyListen() {
                    @Override
                    public void onConfirm(String nickname) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("nickname", nickname);
                        // The nickname is stored in the presenter before the change request is
                        // sent.
                        presenter.setNickname(nickname);
                        presenter.modifyInfo(params, "nickname", true);
                    }
                });
                modifyNickName.show(PersonInfoActivity.this, presenter.getNickname());
                modifyNickName.onRequestFocus();
            } else if (v.getId() == R.id.usernameL) {
                AthenaImpl.getInstance(getContext()).myAccountIdCl();
                // An account id that cannot be modified only shows a warning and logs the event.
                if (!presenter.canBeModified()) {
                    AthenaImpl.getInstance(getContext()).canNotModifyIdShow();
                    warning(getString(R.string.xn_cannot_modify));
                    return;
                }
                // A new dialog is created on every click and kept in a field so accountExist,
                // modifyAccountDone and the password popup's cancel can show or dismiss it again.
                editAccountIdView = new EditAccountIdView();
                editAccountIdView.show(getContext(), presenter.getAccountId());
                editAccountIdView.setModifyListen(new EditAccountIdView.ModifyListen() {
                    @Override
                    public void onConfirm(String accountId) {
                        // The id is stored first so verifyPwd's success path and the re-shown
                        // dialogs use the entered value; the dialog closes while the password
                        // popup is up.
                        presenter.setAccountId(accountId);
                        verifyPwd();
                        editAccountIdView.dismiss();
                    }
                });

            } else if (v.getId() == R.id.fullNameL) {
                AthenaImpl.getInstance(getContext()).myNameCl();
                EditFullNameView editFullNameView = new EditFullNameView();
                editFullNameView.show(PersonInfoActivity.this, presenter.getFullName());
                editFullNameView.setModifyListen(new EditFullNameView.ModifyListen() {
                    @Override
                    public void onSuccess(String fullName) {
                        // The edit dialogs report only the new value; each is stored in the
                        // presenter and the page is not redrawn here.
                        presenter.setFullName(fullName);
                    }
                });
            } else if (v.getId() == R.id.genderL) {
                AthenaImpl.getInstance(getContext()).myGenderCl();
                EditGenderView genderView = new EditGenderView();
                genderView.setModifyListen(new EditGenderView.ModifyListen() {
                    @Override
                    public void onSuccess(int gender) {
                        presenter.setGender(gender);
                    }
                });
                genderView.show(PersonInfoActivity.this, presenter.getGender());
            } else if (v.getId() == R.id.birthdayL) {
                AthenaImpl.getInstance(getContext()).myBirthdayCl();
                EditBirthdayView editBirthdayView = new EditBirthdayView();
                editBirthdayView.setModifyListen(new EditBirthdayView.ModifyListen() {
                    @Override
                    public void onSuccess(String birthday) {
                        presenter.setBirthday(birthday);
                    }
                });
                editBirthdayView.show(PersonInfoActivity.this, presenter.getBirthday());
            } else if (v.getId() == R.id.signatureL) {
                AthenaImpl.getInstance(getContext()).myAutographCl();
                EditSignatureView editSignatureView = new EditSignatureView();
                editSignatureView.setModifyListen(new EditSignatureView.ModifyListen() {
                    @Override
                    public void onSuccess(String signature) {
                        presenter.setSignature(signature);
                    }
                });
                editSignatureView.show(PersonInfoActivity.this, presenter.getSignature());
            } else if (v.getId() == R.id.regionL) {
                AthenaImpl.getInstance(getContext()).myAddressCl();
                Intent intent = new Intent(PersonInfoActivity.this, CountrySelectActivity.class);
                // Uses the presenter's country code when set, otherwise the code derived from the
                // state name.
                String code = presenter.getCountryCode();
                if(TextUtils.isEmpty(code)){
                    code = CountryData.getCode(getContext(),presenter.getState());
                }
                intent.putExtra("countryCode", code);
                intent.putExtra("notShowCode", true);
                startActivityForResult(intent, reqCountrySelect);
            } else if (v.getId() == R.id.addressL) {
                AthenaImpl.getInstance(getContext()).deAddressCl();
                Intent intent = new Intent(PersonInfoActivity.this, MyAddressActivity.class);
                intent.putExtra("addresses", presenter.getAddresses());
                startActivityForResult(intent, reqAddress);
            }
        }
    }


    /**
     * No placeholder is set, so the previous image stays while loading; a null URL or a load error
     * shows the default portrait.
     */
    private RequestOptions portraitOptions() {
        return new RequestOptions()
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }

    /**
     * Maps null or empty to the not-filled-in text.
     */
    private String getValue(String value) {
        return TextUtils.isEmpty(value) ? getString(R.string.xn_not_filled_in) : value;
    }


    /**
     * Verify password
     */
    private void verifyPwd() {
        // Success asks the presenter to change the account id; a failure reopens the same popup
        // for another try; cancel reopens the account-id dialog with the entered id.
        AthenaImpl.getInstance(this).identityVerifyShow("CI");
        VerifyPwdPopup verifyPwdPopup = new VerifyPwdPopup();
        verifyPwdPopup.show(this);
        verifyPwdPopup.onRequestFocus();
        verifyPwdPopup.setVerifyResult(new VerifyPwdPopup.VerifyResult() {
            @Override
            public void onSuccess() {
                presenter.modifyAccountId();
            }

            @Override
            public void  failed() {//fail can verify again
                verifyPwdPopup.show(PersonInfoActivity.this);
                verifyPwdPopup.onRequestFocus();
            }

            @Override
            public void onCancel() {
                editAccountIdView.show(getContext(), presenter.getAccountId());
            }
        });

    }
}
