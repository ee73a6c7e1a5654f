/*
 * Backs the personal-info screen by holding the loaded AccountRes, sending account changes through
 * the account model and fetching the address list. Setters such as setAccountId, setNickname and
 * setAvatar stage values that the network success callbacks later copy into account. An avatar
 * change takes three steps: startUploadPortrait gets an upload URL and a final avatar URL,
 * uploadFile PUTs the image file there with OkHttp, and UploadCallBack then calls modifyInfo with
 * tag "avatar" to save the URL on the account. Success and failure of each change are reported to
 * AthenaImpl, and the page is refilled from account with fillDataToPage.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.util.Log;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.IAddressMode;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.AvatarRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;
import com.transsion.xuanniao.account.model.impl.AddressMode;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tech.palm.lib.athena.AthenaImpl;

public class PersonInfoPresenter extends BasePresenter<IPersonInfoView> {
    private IAccountMode accountMode;
    private IAddressMode addressMode;

    /**
     * Loaded account shown on the page, set by setAccount; most getters fall back to a default
     * while it is null.
     */
    private AccountRes account;
    /**
     * Avatar URL returned by getAvatarUrl, held until the "avatar" update succeeds and copies it
     * into account. It starts empty.
     */
    private String avatar = "";
    /**
     * User name staged by setAccountId; modifyAccountId sends it and copies it into
     * account.username on success.
     */
    private String accountId;
    /**
     * Seeded from account.state by setAccount and replaced from the sent params when a "state"
     * update succeeds.
     */
    private String state;
    private String countryCode;
    /**
     * Staged by setNickname; a "nickname" update copies it into account on success, so it must be
     * set before modifyInfo is called with that tag.
     */
    private String nickname;
    private ArrayList<AddressesListRes.Address> addresses;

    public PersonInfoPresenter() {
        accountMode = new AccountMode();
        addressMode = new AddressMode();
    }

    /**
     * Returns silently when there is no network connection. No wait dialog is shown here, but the
     * success path still hides one.
     */
    public void requestAddressList() {
        if(!NetUtils.instance().isNetworkConnected(activity())) {
            return;
        }
        try {
            addressMode.getAddresses(activity(), new NetCallBack<AddressesListRes>(activity(), AddressesListRes.class) {
                @Override
                public void onSuccess(int code, AddressesListRes result, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    // A null result leaves both the held list and the page unchanged.
                    if(result != null) {
                        addresses = result.addresses;
                        getIView().fillAddressesToPage(addresses);
                    }

                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    requestAddressList();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }

    }

    /**
     * Sends the staged accountId, so setAccountId must run first. account must be non-null because
     * the success path writes into it.
     */
    public void modifyAccountId() {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        accountMode.userNameChange(activity(), accountId, new NetCallBack<BaseData>(activity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                AthenaImpl.getInstance(activity()).modifyIdResult(1, "");
                activity().hideWaitDialog();
                // The remaining-change count is set to 0 locally, so canBeModified returns false
                // until setAccount supplies a new account.
                account.username = accountId;
                account.usernameModifyRemainTimes = 0;
                getIView().fillDataToPage(account);
                getIView().modifyAccountDone();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                modifyAccountId();
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                // The failure is reported with the server code as text; for example, code 400001
                // is sent as "400001".
                AthenaImpl.getInstance(activity()).modifyIdResult(0, String.valueOf(data.code));
                // Code 400001 tells the view the name is taken, and 400202 shows a cannot-modify
                // warning. Any other code goes to the default NetCallBack handling.
                if(data.code == 400001) {
                    activity().hideWaitDialog();
                    getIView().accountExist();
                } else if(data.code == 400202) {
                    activity().hideWaitDialog();
                    activity().warning(activity().getString(R.string.xn_cannot_modify));
                } else {
                    super.onFailed(data, tag);
                }
            }
        });
    }

    /**
     * extension and length describe the picked image and are sent to obtain the upload URL. The
     * dialog opened here stays up through the upload until the upload failure paths or
     * modifyInfo's success callback hide it.
     */
    public void startUploadPortrait(final String extension, final Long length) {
        activity().showWaitDialog(activity().getString(R.string.xn_loading));
        accountMode.getAvatarUrl(activity(), extension, length, new NetCallBack<AvatarRes>(activity(), AvatarRes.class) {
            @Override
            public void onSuccess(int code, AvatarRes result, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                // The final avatar URL is only held here; account.avatarUrl changes only after the
                // later "avatar" update succeeds.
                avatar = result.avatarUrl;
                uploadFile(result.uploadUrl);

            }
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                startUploadPortrait(extension, length);
            }

            @Override
            public void onFailed(BaseData data, String tag) {
                if (!isViewAttached()) {
                    return;
                }
                // The view's prepared portrait file is removed before the default failure handling
                // runs.
                getIView().removeOutFile();
                super.onFailed(data, tag);
            }
        });

    }

    /**
     * The file comes from the view and is sent as the raw PUT body with type
     * application/octet-stream to the URL the server returned. A new OkHttpClient is built for
     * each upload.
     */
    private void uploadFile(String url) {
        File uploadFile = getIView().getPortraitFile();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)   // 设置连接超时时间
                .writeTimeout(60, TimeUnit.SECONDS)  // 设置写的超时时间
                .readTimeout(60, TimeUnit.SECONDS)   //设置读取超时时间
                .build();

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);

        Request request = new Request.Builder().url(url).put(fileBody).build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request off the calling thread, so UploadCallBack receives its result
        // on an OkHttp worker thread.
        call.enqueue(new UploadCallBack());
    }

    /**
     * Handles the result of the PUT upload. Success moves on to the "avatar" account update, and
     * failure warns the user and hides the dialog.
     */
    class UploadCallBack implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("UploadPortraitPresenter", String.valueOf(e));
            if (!isViewAttached()) {
                return;
            }
            // The activity is touched only inside the UI-thread Runnable. Attachment is checked
            // again there because the view can detach before the Runnable runs.
            activity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isViewAttached()) {
                        activity().warning(activity().getString(R.string.xn_upload_img_failed));
                        activity().hideWaitDialog();
                        getIView().removeOutFile();
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Only the status code is used, so the response is closed first; isSuccessful still
            // reads that code afterwards.
            response.close();
            if (!isViewAttached()) {
                return;
            }
            // A 2xx status saves the avatar URL through modifyInfo with isShowWaiting false, so
            // the dialog opened by startUploadPortrait is reused. modifyInfo is called from the
            // worker thread here.
            if(response.isSuccessful()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("avatarUrl", avatar);
                modifyInfo(params, "avatar", false);
            } else {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            activity().warning(activity().getString(R.string.xn_upload_img_failed));
                            activity().hideWaitDialog();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the nickname from account, not the staged nickname field, and returns "" while no
     * account is loaded.
     */
    public String getNickname() {
        if(account != null) {
            return account.nickname;
        }
        return "";
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns 0 while no account is loaded.
     */
    public int getGender() {
        if(account != null) {
            return account.gender;
        }
        return 0;
    }

    /**
     * Changes only the local account and refreshes the page; nothing is sent to the server. The
     * call does nothing before setAccount.
     */
    public void setGender(int gender) {
        if(account != null) {
            account.gender = gender;
            getIView().fillDataToPage(account);
        }
    }

    public void setBirthday(String birthday) {
        if(account != null) {
            account.birthday = birthday;
            getIView().fillDataToPage(account);
        }
    }

    /**
     * Returns null rather than "" while no account is loaded.
     */
    public String getBirthday() {
        if(account != null) {
            return account.birthday;
        }
        return null;
    }

    public String getSignature() {
        if(account != null) {
            return account.signature;
        }
        return "";
    }

    public void setSignature(String signature) {
        if(account != null) {
            account.signature = signature;
            getIView().fillDataToPage(account);
        }
    }

    /**
     * tag picks both the success branch and the AthenaImpl report: "avatar", "state" and
     * "nickname" are handled, and any other tag only hides the dialog on success. The call returns
     * at once when no view is set.
     */
    public void modifyInfo(final HashMap<String, String> params, final String tag, final boolean isShowWaiting) {
        if(this.getIView() == null) {
            return;
        }
        if(isShowWaiting) {
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
        }
        try {
            accountMode.accountUpdate(activity(), params, new NetCallBack<EncryptRes>(activity(), tag, EncryptRes.class) {
                @Override
                public void onSuccess(int code, EncryptRes result, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    activity().hideWaitDialog();
                    if("avatar".equals(tag)) {
                        AthenaImpl.getInstance(activity()).modifyPhotoResult(1, null);
                        // account must be non-null here. notifyChange on URI_SETTING tells
                        // observers of the settings provider that the data changed.
                        account.avatarUrl = avatar;
                        SettingManager.notifyChange(activity(),ProviderConfigs.URI_SETTING);
                        getIView().uploadAvatarSuccess(account.avatarUrl);
                    } else if("state".equals(tag)) {
                        AthenaImpl.getInstance(activity()).modifyRegionResult(1, null);
                        // Region values are read back from the sent params, so a "state" update
                        // needs both "state" and "countryCode" keys; a missing key stores null.
                        setState(params.get("state"));
                        setCountryCode(params.get("countryCode"));
                        account.state = getState();
                        account.countryCode = getCountryCode();
                        getIView().fillDataToPage(account);
                    } else if("nickname".equals(tag)) {
                        AthenaImpl.getInstance(activity()).modifyNicknameResult(1, null);
                        account.nickname = nickname;
                        // The stored account record is updated with the new nickname and the
                        // TeeManager token only if such a record exists.
                        if(SettingManager.haveAccount(activity())) {
                            SettingManager.updateAccount(activity(), account.nickname, TeeManager.instance().getToken(activity()));
                        }
                        SettingManager.notifyChange(activity(),ProviderConfigs.URI_SETTING);
                        getIView().fillDataToPage(account);
                    }

                }
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    modifyInfo(params, tag, isShowWaiting);
                }

                @Override
                public void onFailed(BaseData data, String tag) {
                    if (!isViewAttached()) {
                        return;
                    }
                    // Each known tag reports its failure with the server code before the default
                    // handling runs.
                    if("avatar".equals(tag)) {
                        AthenaImpl.getInstance(activity()).modifyPhotoResult(0, String.valueOf(data.code));
                    } else if("state".equals(tag)) {
                        AthenaImpl.getInstance(activity()).modifyRegionResult(0, String.valueOf(data.code));
                    } else if("nickname".equals(tag)) {
                        AthenaImpl.getInstance(activity()).modifyNicknameResult(0, String.valueOf(data.code));
                    }
                    super.onFailed(data, tag);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * The view's context is cast to PersonInfoActivity, so this presenter must be attached to that
     * activity.
     */
    private PersonInfoActivity activity() {
        return (PersonInfoActivity) getIView().getContext();
    }

    /**
     * account must be non-null. state is seeded from it, while countryCode keeps its current
     * value.
     */
    public void setAccount(AccountRes account) {
        this.account = account;
        state = account.state;
        getIView().fillDataToPage(account);
    }

    public void setFullName(String fullName) {
        if(account != null) {
            account.fullName = fullName;
            getIView().fillDataToPage(account);
        }
    }

    public String getFullName() {
        if(account != null) {
            return account.fullName;
        }
        return "";
    }

    public String getAccountId() {
        if(account != null) {
            return account.username;
        }
        return "";
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns true while no account is loaded. Otherwise it returns true only while
     * usernameModifyRemainTimes is above 0; for example, 1 gives true and 0 gives false.
     */
    public boolean canBeModified() {
        if(account != null) {
            return account.usernameModifyRemainTimes > 0;
        }
        return true;
    }

    public AccountRes getAccount() {
        return account;
    }

    public ArrayList<AddressesListRes.Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<AddressesListRes.Address> addresses) {
        this.addresses = addresses;
    }


}
