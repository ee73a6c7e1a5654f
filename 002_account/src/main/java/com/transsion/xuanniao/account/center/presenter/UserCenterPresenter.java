/*
 * Drives the account center screen. It loads the account profile, logs out, uploads a new portrait
 * and saves profile edits, and keeps the last fetched AccountRes as the cached state that the
 * view's accessors read. Each network call goes through a model with a NetCallBack whose onSuccess
 * and onRetry first check that the view is still attached. A portrait change runs in three steps:
 * startUploadPortrait gets an upload URL and the final avatar URL, uploadFile PUTs the image there
 * with OkHttp, and a successful response leads to modifyInfo saving the avatar URL. Cloud
 * configuration is fetched separately and persisted to ClientPrefs.
 */
package com.transsion.xuanniao.account.center.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.model.IAccountMode;
import com.transsion.xuanniao.account.model.ICloudConfigMode;
import com.transsion.xuanniao.account.model.ILoginMode;
import com.transsion.xuanniao.account.model.IOptionModel;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AvatarRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.OptionItem;
import com.transsion.xuanniao.account.model.impl.AccountMode;
import com.transsion.xuanniao.account.model.impl.CloudConfigMode;
import com.transsion.xuanniao.account.model.impl.LoginMode;
import com.transsion.xuanniao.account.model.impl.OptionModel;
import com.transsion.xuanniao.account.provider.ProviderConfigs;
import com.transsion.xuanniao.account.provider.SettingManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tech.palm.lib.athena.AthenaImpl;

public class UserCenterPresenter extends BasePresenter<IUserCenterView> {

    public static final String TAG_GO_PERSON_INFO = "goPersonInfo";

    /**
     * Last account fetched from the server or set by the view. It is null until then; the
     * accessors below treat null as no data, and getAccountFromNet treats it as a first load.
     */
    private AccountRes account;
    private ILoginMode loginMode;
    private IAccountMode accountMode;
    private IOptionModel optionModel;
    /**
     * Avatar URL returned together with the upload URL. It is held between startUploadPortrait and
     * the later modifyInfo call so that both the update request and the cached account can use it.
     * It starts empty.
     */
    private String avatar = "";
    /**
     * Codes returned by showSafeNote, which returns -1 when no note is needed.
     */
    public final int HAVE_NOT_PWD = 1;
    public final int HAVE_NOT_PHONE = 2;
    public final int HAVE_NOT_EMAIL = 3;

    public UserCenterPresenter() {
        loginMode = new LoginMode();
        accountMode = new AccountMode();
        optionModel = new OptionModel();
    }

    /**
     * Created lazily on the first online call to getCloudConfig and reused afterwards.
     */
    private ICloudConfigMode cloudConfigMode;
    public void getCloudConfig() {
        // Offline calls return silently, without creating the model or notifying the view.
        if (!NetUtils.instance().isNetworkConnected(activity())) return;
        if (cloudConfigMode == null) {
            cloudConfigMode = new CloudConfigMode();
        }
        cloudConfigMode.getCloudConfig(activity(), new NetCallBack<CloudConfigRes>(activity(), CloudConfigRes.class) {
            @Override
            public void onSuccess(int code, CloudConfigRes result, String tag) {
                if (!isViewAttached()) return;
                // A response without client configs is ignored, and the previously stored config
                // stays as it was.
                if (result != null && result.cloudClientConfigs != null) {
                    // The stamp records when this config was received and is serialized with the
                    // rest of the result into ClientPrefs.
                    result.timeStamp = System.currentTimeMillis();
                    Gson gson = new Gson();
                    ClientPrefs prefs = ClientPrefs.get(activity());
                    prefs.setCloudConfig(gson.toJson(result));
                    prefs.save();
                    if (CloudConfigRes.privacyNeedAgree(activity())) {
                        getIView().showPrivacyUpdate();
                    }
                    // Hands the analytics SDK the JSON string read back from prefs, which is the
                    // text just stored.
                    AthenaImpl.getInstance(activity()).remoteConfigReceived(prefs.getCloudConfig());
                }
            }

            // Cloud config has no retry, so a failed fetch is dropped.
            @Override
            public void onRetry() {

            }
        });
    }

    /**
     * Loads the profile and fills the page, passing tag through to fillDataToPage. On a first load
     * with no cached account, a wait dialog is shown and the request is sent even when offline.
     * With a cached account, an offline call returns silently and the page keeps the old data.
     */
    public void getAccountFromNet(final String tag) {
        if (account == null) {
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
        } else {
            if (!NetUtils.instance().isNetworkConnected(activity())) return;
        }

        try {
            accountMode.getAccount(activity(), new NetCallBack<AccountRes>(activity(), tag, AccountRes.class) {
                @Override
                public void onSuccess(int code, AccountRes result, String tag) {
                    if (!isViewAttached()) return;
                    activity().hideWaitDialog();
                    // A null result keeps the previous account, so TEE storage and the page
                    // receive the old value, or null on a first load that returned nothing.
                    if (result != null) {
                        account = result;
                    }
                    TeeManager.instance().saveAccountInfo(activity(), account);
                    getIView().fillDataToPage(account, tag);
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    // Retries with the same tag; the wait dialog is shown again only if no account
                    // is cached yet.
                    getAccountFromNet(tag);
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while issuing the request reach here; they close the dialog
            // and show the network warning.
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Shows a wait dialog and asks the server to log out. Only on success does the view's
     * logoutSuccess run, and a retry repeats the whole call, including the dialog.
     */
    public void logout() {
        activity().showWaitDialog(activity().getString(R.string.xn_logout_now));
        loginMode.logout(activity(), new NetCallBack<BaseData>(activity(), BaseData.class) {
            @Override
            public void onSuccess(int code, BaseData result, String tag) {
                if (!isViewAttached()) return;
                activity().hideWaitDialog();
                getIView().logoutSuccess();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                logout();
            }
        });
    }

    /**
     * Step one of a portrait change: requests an upload URL for a file of the given extension and
     * byte length. A null result ends the flow silently. A failure deletes the temporary portrait
     * file through removeOutFile before the default failure handling runs.
     */
    public void startUploadPortrait(final String extension, final Long length) {
        accountMode.getAvatarUrl(activity(), extension, length,
                new NetCallBack<AvatarRes>(activity(), AvatarRes.class) {
                    @Override
                    public void onSuccess(int code, AvatarRes result, String tag) {
                        if (!isViewAttached() || result == null) return;
                        // Stored for the later modifyInfo call, which happens only after the
                        // upload succeeds.
                        avatar = result.avatarUrl;
                        uploadFile(result.uploadUrl);
                    }

                    @Override
                    public void onRetry() {
                        if (!isViewAttached()) return;
                        startUploadPortrait(extension, length);
                    }

                    @Override
                    public void onFailed(BaseData data, String tag) {
                        if (!isViewAttached()) return;
                        getIView().removeOutFile();
                        super.onFailed(data, tag);
                    }
                });
    }

    /**
     * Step two: PUTs the view's portrait file as raw bytes to the issued URL. It uses a one-off
     * client with 60-second connect, write and read timeouts, and the result arrives
     * asynchronously in UploadCallBack.
     */
    private void uploadFile(String url) {
        File uploadFile = getIView().getPortraitFile();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
        Request request = new Request.Builder()
                .url(url)
                .put(fileBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new UploadCallBack());
    }

    /**
     * Handles the upload result on OkHttp's callback thread, which is why warnings are posted with
     * runOnUiThread. The temporary portrait file is removed in both outcomes while the view is
     * attached.
     */
    class UploadCallBack implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("UploadPortraitPresenter", String.valueOf(e));
            if (!isViewAttached()) return;
            activity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Checked again because the view may detach between posting the Runnable and
                    // running it.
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
            // The body is not needed, and the status code can still be read after closing.
            response.close();
            if (!isViewAttached()) return;
            getIView().removeOutFile();
            if (response.isSuccessful()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("avatarUrl", avatar);
                // Step three: saves the new avatar URL to the profile under the tag "avatar",
                // without a wait dialog.
                modifyInfo(params, "avatar", false);
            } else {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity().warning(activity().getString(R.string.xn_upload_img_failed));
                    }
                });
            }
        }
    }

    /**
     * Casts the view's context to UserCenterActivity; any other context type would throw
     * ClassCastException.
     */
    private UserCenterActivity activity() {
        return (UserCenterActivity) getIView().getContext();
    }

    public AccountRes getAccount() {
        return account;
    }

    public void setAccount(AccountRes accountData) {
        this.account = accountData;
    }

    public String getAvatarUrl() {
        if (account != null) {
            return account.avatarUrl;
        } else {
            return "";
        }
    }

    public boolean existPassword() {
        if (account != null) {
            return account.existPassword;
        } else {
            return false;
        }
    }

    public void setExistPassword() {
        if (account != null) {
            account.existPassword = true;
        }
    }

    /**
     * True when a loaded account has no avatar URL; false when no account is loaded.
     */
    public boolean showInfoNote() {
        if (account != null) {
            return TextUtils.isEmpty(account.avatarUrl);
        } else {
            return false;
        }
    }

    /**
     * A missing password takes priority and gives HAVE_NOT_PWD (1). With a password but neither
     * phone nor email, the result is HAVE_NOT_PHONE (2). Otherwise, or with no account, the result
     * is -1; for example, an account with a password and only an email gives -1.
     */
    public int showSafeNote() {
        if (account != null) {
            if (!account.existPassword) {
                return HAVE_NOT_PWD;
            } else {
                return TextUtils.isEmpty(account.phone) && TextUtils.isEmpty(account.email)
                        ? HAVE_NOT_PHONE : -1;
            }
        } else {
            return -1;
        }
    }

    public List<OptionItem> getOptionData() {
        if (optionModel != null) {
            // Delegates to the option model with the activity's context.
            return optionModel.getOptionData(activity().getContext());
        } else {
            return null;
        }
    }

    /**
     * Sends the changed fields in params to the server. isShowWaiting only decides whether the
     * dialog is shown first; success hides it either way. On success, observers of the settings
     * provider URI are notified and the page is refilled with the cached account and a null tag.
     */
    public void modifyInfo(final HashMap<String, String> params, final String tag, final boolean isShowWaiting) {
        if (getIView() == null) return;
        if (isShowWaiting) {
            activity().showWaitDialog(activity().getString(R.string.xn_loading));
        }
        try {
            accountMode.accountUpdate(activity(), params, new NetCallBack<BaseData>(activity(), tag, BaseData.class) {
                @Override
                public void onSuccess(int code, BaseData result, String tag) {
                    if (!isViewAttached()) return;
                    activity().hideWaitDialog();
                    // Only an avatar update changes the cached avatar URL.
                    if (account != null && params.containsKey("avatarUrl")) {
                        // Copies the avatar field rather than the params value; in the upload flow
                        // both hold the same URL.
                        account.avatarUrl = avatar;
                    }
                    SettingManager.notifyChange(activity(), ProviderConfigs.URI_SETTING);
                    getIView().fillDataToPage(account, null);
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    // Retries with identical arguments, so the same wait-dialog choice is
                    // repeated.
                    modifyInfo(params, tag, isShowWaiting);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity().hideWaitDialog();
            activity().warning(activity().getString(R.string.xn_net_unavailable));
        }
    }

}
