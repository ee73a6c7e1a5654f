/*
 * Drives a consent screen that answers a third-party app's authorization request kept by
 * PalmAuthManager. It finds the pending request by id and makes sure the user is logged in, going
 * through LoginActivity when they are not. It then asks the server for an authorization code: a
 * returned code is handed back as the request's result and the screen closes, while a returned
 * scope list is shown with checkboxes, and the user's allow or reject choice leads to a confirming
 * request or a cancel. A server code 40055 triggers one token refresh and a repeat of the failed
 * step; other errors and cancellations are reported to the request before finishing.
 */
package com.transsion.xuanniao.account.auth.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.PalmScopeInfo;
import com.transsion.xuanniao.account.auth.presenter.AuthPresenter;
import com.transsion.xuanniao.account.auth.presenter.IAuthView;
import com.transsion.xuanniao.account.center.presenter.AvatarManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.net.NetCallBack;
import com.transsion.xuanniao.account.comm.net.NetworkConstants;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.prefs.ClientPrefs;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.BitmapUtils;
import com.transsion.xuanniao.account.comm.utils.LanguageUtils;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.comm.utils.NetUtils;
import com.transsion.xuanniao.account.comm.utils.OSUtils;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.presenter.LoginManager;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.provider.SettingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IAuthView for the presenter; getContext hands it the application context rather than
 * the activity.
 */
public class PalmAuthActivity extends BaseActivity implements IAuthView {
    /**
     * The pending request looked up by id in onCreate; every result, error and cancel is delivered
     * through it, and most methods dereference it, which is why onCreate finishes early when the
     * lookup returns null.
     */
    private PalmAuthRequest palmAuthRequest;
    private AuthPresenter presenter;

    /**
     * Set only when the first request answers with scopes instead of a code; the confirm step and
     * the refresh retry of that step read its request id and selected scopes from it.
     */
    private PalmScopeInfo palmScopeInfo;

    /**
     * Request code matched in onActivityResult for both LoginActivity launches, the one in
     * onCreate and the one after a refresh that needs a new login.
     */
    private static final int REQUEST_LOGIN = 1000;
    /**
     * Step markers passed to refreshLocalToken so it knows which request to repeat once new tokens
     * are saved.
     */
    private static final int STEP_GET_AUTH_CODE = 0;
    private static final int STEP_GET_AUTH_CODE_CONFIRM = 1;

    /**
     * Set on the first 40055 response from either step; once true, any later 40055 goes to
     * onFailed instead of another refresh, so at most one refresh happens per activity instance.
     */
    private boolean retryRefreshToken = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read first so a recreated activity finds the same request; the intent
        // extra is used on a fresh start or when nothing was saved.
        String authRequestId = null;
        if (savedInstanceState != null) {
            authRequestId = savedInstanceState.getString("auth_request");
        }
        if (authRequestId == null) {
            authRequestId = getIntent().getStringExtra("auth_request");
        }
        palmAuthRequest = PalmAuthManager.getInstance(this).getAuthRequest(authRequestId);
        // Without a pending request there is nothing to answer, so the activity closes before any
        // layout is set.
        if (palmAuthRequest == null) {
            finish();
            return;
        }

        presenter = new AuthPresenter();

        // When logged out, the layout and network work wait until LoginActivity returns RESULT_OK;
        // the package name and request id travel with it so the login screen can refer to the same
        // request.
        if (!ClientPrefs.get(this).getIsLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", palmAuthRequest.getAuthParam().getPkgName());
            intent.putExtra("auth_request", palmAuthRequest.getAuthRequestId());
            startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            mainProcess();
        }

        // The display event is submitted in both branches, so it fires before a required login has
        // completed.
        Bundle eparam = new Bundle();
        eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
        eparam.putString("version", "1.0.0.3");
        new AthenaCust("sdk_auth_show", 7710)
            .trackCommon(eparam, null).submit();

    }

    /**
     * The layout must be set before init and the first request, because both they and the response
     * handlers look up views in it; passing null approval starts the first, non-confirm step.
     */
    private void mainProcess() {
        setContentView(R.layout.xn_activity_palm_auth);

        initActionBar();

        init();
        getAuthCode(null, null);
    }

    /**
     * Replaces the default title with a custom bar view and enables up navigation, which
     * onOptionsItemSelected turns into a cancel.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // With this mask, SHOW_CUSTOM is switched on while SHOW_HOME and SHOW_TITLE are switched
        // off; flags outside the mask keep their values.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_action_bar);

        TextView textView = actionBar.getCustomView().findViewById(R.id.title);
        textView.setText(R.string.sdk_text_actionbar);

        actionBar.getCustomView().findViewById(R.id.questionImage).setVisibility(View.GONE);
    }

    @SuppressLint("StringFormatInvalid")
    private void init() {
        // The account header is filled only when account info is available; otherwise the portrait
        // and name views keep their layout defaults.
        AccountRes account = TeeManager.instance().getAccountInfo(this);
        if (account != null) {
            final RoundImageView portrait = findViewById(R.id.portrait);
            // With storage available, a cached avatar bitmap is shown directly; on a miss the
            // cache is cleared, the avatar saved, and once saving finishes it is loaded from its
            // local uri. Without storage it is loaded straight from the URL.
            if (OSUtils.sDCardAvailable(this)) {
                Bitmap bitmap = AvatarManager.instance().getCache(this, account.avatarUrl);
                if (bitmap == null) {
                    AvatarManager.instance().clearCache(this);
                    AvatarManager.instance().saveAvatar(this, account.avatarUrl, new BitmapUtils.SaveBitmap() {
                        @Override
                        public void onFinish(String path) {
                            Uri uri = AvatarManager.instance().toUri(PalmAuthActivity.this, account.avatarUrl);
                            Glide.with(getApplicationContext())
                                    .load(uri)
                                    .apply(portraitOptions())
                                    .into(portrait);
                        }
                    });
                } else {
                    portrait.setImageBitmap(bitmap);
                }
            } else {
                Glide.with(getApplicationContext())
                        .load(account.avatarUrl)
                        .apply(portraitOptions())
                        .into(portrait);
            }
            TextView nickName = findViewById(R.id.nickName);
            // The nickname wins when it is non-empty; an empty or null nickname falls back to the
            // username.
            if (TextUtils.isEmpty(account.nickname)) {
                nickName.setText(account.username);
            } else {
                nickName.setText(account.nickname);
            }
        }

        // Shows the requesting app's label and icon; if the package lookup or any step here
        // throws, the exception is only logged and the remaining views keep their defaults while
        // the flow continues.
        String pkgName = palmAuthRequest.getAuthParam().getPkgName();
        PackageManager packageManager = getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            CharSequence appLabel = packageManager.getApplicationLabel(applicationInfo);

            TextView tvAppName = findViewById(R.id.tvAppName);
            tvAppName.setText(
                    getString(R.string.sdk_text_auth_tips, appLabel)
            );

            ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
            ivAppIcon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));

            TextView tvDeclare = findViewById(R.id.tvDeclare);
            tvDeclare.setText(
                    getString(R.string.sdk_text_declare, appLabel)
            );
        } catch (Exception e) {
            LogUtils.d(Log.getStackTraceString(e));
        }
        // The scope area stays hidden until showUserAuthView reveals it, which happens only when
        // the server asks for consent.
        findViewById(R.id.container).setVisibility(View.GONE);

    }



    /**
     * One default portrait serves as placeholder, as the image for a null source and as the error
     * image.
     */
    private RequestOptions portraitOptions() {
        return new RequestOptions().placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * A null userApproval selects the first step, which sends the auth params; a non-null one
     * selects the confirm step, which sends the given scopes. With no network, it fails with 40103
     * and sends nothing.
     */
    private void getAuthCode(Boolean userApproval, Map<String, Object> scopes) {
        if (!NetUtils.instance().isNetworkConnected(this)) {
            onFailed(40103, "network unavailable");
            return;
        }
        Map<String, String> header = new HashMap<>();
        // Headers are rebuilt on every call, so a retry after refreshLocalToken carries the newly
        // saved access token.
        header.put("Authorization", "Bearer " + TeeManager.instance().getToken(this));
        header.put("Language", LanguageUtils.getLocalLanguage(this));

        PalmAuthParam palmAuthParam = palmAuthRequest.getAuthParam();
        header.put("AppSign", palmAuthParam.getAppSign());
        header.put("AppPackage", palmAuthParam.getPkgName());

        Map<String, Object> params = null;
        if (null != userApproval) {
            // A null or empty scope map in the confirm step is treated as a cancel rather than
            // sent to the server.
            if (scopes == null || scopes.isEmpty()) {
                palmAuthRequest.onCancel();
                finish();
                return;
            }
            // params is the caller's map itself, so the approval flag and request id are added to
            // the map that getSelectedScope returned.
            params = scopes;
            params.put("user_oauth_approval", userApproval);
            params.put("authorization_request_id", palmScopeInfo.getScopeRequestId());
            showWaitDialog(getString(R.string.xn_loading));
            presenter.getAuthCodeConfirm(header, params, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    LogUtils.d(Log.getStackTraceString(e));
                    onFailed(40104, e.getMessage());
                    Bundle eparam = new Bundle();
                    eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                    eparam.putString("version", "1.0.0.3");
                    eparam.putString("result", "failure");
                    new AthenaCust("sdk_auth_result", 7710)
                            .trackCommon(eparam, null).submit();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        LogUtils.d("onResponse " + response.code());
                        JSONObject jsonObject = new JSONObject(body);
                        // The body is parsed before the status check, so a non-JSON error body
                        // lands in the catch below as 40104. For a JSON error, the first 40055
                        // refreshes and repeats this confirm step; any other code is passed to
                        // onFailed as sent. Either way a failure event carrying errcode is
                        // submitted.
                        if (response.code() != 200) {
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("message");
                            if (code == 40055 && !retryRefreshToken) {
                                retryRefreshToken = true;
                                refreshLocalToken(STEP_GET_AUTH_CODE_CONFIRM);
                            } else {
                                onFailed(code, msg);
                            }
                            Bundle eparam = new Bundle();
                            eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                            eparam.putString("version", "1.0.0.3");
                            eparam.putString("result", "failure");
                            eparam.putInt("errcode", code);
                            new AthenaCust("sdk_auth_result", 7710)
                                    .trackCommon(eparam, null).submit();
                            return;
                        }

                        // The returned state must equal the one the caller sent; a mismatch fails
                        // with 40104 and no code is delivered. A missing state key throws and ends
                        // in the catch as 40104.
                        String state = jsonObject.getString("state");
                        if (!TextUtils.equals(state, palmAuthParam.getState())) {
                            onFailed(40104, "state data error");
                            return;
                        }
                        String code = jsonObject.getString("code");

                        // The result carries one JSON string; for example, code "abc" gives
                        // token_info = {"auth_code":"abc"}.
                        Bundle bundle = new Bundle();
                        try {
                            JSONObject tokenInfo = new JSONObject();
                            tokenInfo.put("auth_code", code);
                            bundle.putString("token_info", tokenInfo.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bundle eparam = new Bundle();
                        eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                        eparam.putString("version", "1.0.0.3");
                        eparam.putString("result", "success");
                        new AthenaCust("sdk_auth_result", 7710)
                            .trackCommon(eparam, null).submit();

                        // The result is stored on the request before the activity finishes.
                        palmAuthRequest.setResult(bundle);
                        finish();

                    } catch (Exception e) {
                        LogUtils.d(Log.getStackTraceString(e));
                        onFailed(40104, e.getMessage());
                    }

                }
            });
        } else {
            // The first step sends the auth param's map with grant_type and response_type added.
            params = palmAuthParam.toMap();
            params.put("grant_type", "authorization_code");
            params.put("response_type", "code");
            showWaitDialog(getString(R.string.xn_loading));
            presenter.getAuthCode(header, params, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    LogUtils.d(Log.getStackTraceString(e));
                    onFailed(40104, e.getMessage());

                    Bundle eparam = new Bundle();
                    eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                    eparam.putString("version", "1.0.0.3");
                    eparam.putString("result", "failure");
                    new AthenaCust("sdk_auth_scope_result", 7710)
                        .trackCommon(eparam, null).submit();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        String body = response.body().string();
                        LogUtils.d("onResponse " + response.code());
                        JSONObject jsonObject = new JSONObject(body);
                        // Same error handling as the confirm step, except that the retry repeats
                        // the first step and the failure event is the scope-result one.
                        if (response.code() != 200) {
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("message");
                            if (code == 40055 && !retryRefreshToken) {
                                retryRefreshToken = true;
                                refreshLocalToken(STEP_GET_AUTH_CODE);
                            } else {
                                onFailed(code, msg);
                            }

                            Bundle eparam = new Bundle();
                            eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                            eparam.putString("version", "1.0.0.3");
                            eparam.putString("result", "failure");
                            eparam.putInt("errcode", code);
                            new AthenaCust("sdk_auth_scope_result", 7710)
                                .trackCommon(eparam, null).submit();
                            return;
                        }
                        String state = jsonObject.getString("state");
                        if (!TextUtils.equals(state, palmAuthParam.getState())) {
                            onFailed(40104, "state data error");
                            return;
                        }

                        // A code in the response means consent is not needed and the request ends
                        // at once; without one, the response must hold scopes and an
                        // authorization_request_id, and the user has to choose.
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");

                            Bundle bundle = new Bundle();
                            try {
                                JSONObject tokenInfo = new JSONObject();
                                tokenInfo.put("auth_code", code);
                                bundle.putString("token_info", tokenInfo.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Bundle eparam = new Bundle();
                            eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                            eparam.putString("version", "1.0.0.3");
                            eparam.putString("result", "success");
                            new AthenaCust("sdk_auth_result", 7710)
                                .trackCommon(eparam, null).submit();

                            palmAuthRequest.setResult(bundle);

                            finish();
                        } else {
                            // The wait dialog is hidden before parsing because the screen stays
                            // open for the user; if parsing then throws, the catch still ends the
                            // request with 40104.
                            hideWaitDialog();
                            JSONArray scopesArray = jsonObject.getJSONArray("scopes");
                            List<PalmScopeInfo.ScopeEntity> scopeEntityList = new ArrayList<>();
                            for (int i = 0; i < scopesArray.length(); i++) {
                                JSONObject scopeObj = scopesArray.getJSONObject(i);
                                scopeEntityList.add(new PalmScopeInfo.ScopeEntity(scopeObj));
                            }
                            String requestId = jsonObject.getString("authorization_request_id");
                            palmScopeInfo = new PalmScopeInfo(requestId, scopeEntityList);

                            // showUserAuthView changes views, so it is posted to the UI thread
                            // instead of running in this callback.
                            PalmAuthActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUserAuthView();
                                }
                            });

                            Bundle eparam = new Bundle();
                            eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                            eparam.putString("version", "1.0.0.3");
                            eparam.putString("result", "success");
                            new AthenaCust("sdk_auth_scope_result", 7710)
                                .trackCommon(eparam, null).submit();
                        }
                    } catch (Exception e) {
                        LogUtils.d(Log.getStackTraceString(e));
                        onFailed(40104, e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Sends the stored refresh token; on success it saves both new tokens, notifies settings
     * observers and repeats the step named by nextStep.
     */
    private void refreshLocalToken(int nextStep) {
        Context context = getApplicationContext();
        HashMap<String, Object> params = new HashMap<>();
        params.put("refreshToken", TeeManager.instance().getRefreshToken());
        NetWorkProxy proxy = new NetWorkProxy(context);
        proxy.requestPost("/sdk/login/refresh-token", params, new NetCallBack<LoginRes.SdkToken>(this, LoginRes.SdkToken.class) {
            @Override
            public void onSuccess(int code, LoginRes.SdkToken result, String tag) {
                LogUtils.d("refreshLocalToken code = " + code);

                TeeManager.instance().saveToken(result.accessToken);
                TeeManager.instance().saveRefreshToken(result.refreshToken);
                SettingManager.notifyChange(context, null);

                // For example, nextStep 1 repeats the confirm step with approval true and the
                // scopes currently selected in palmScopeInfo.
                if (nextStep == STEP_GET_AUTH_CODE) {
                    getAuthCode(null, null);
                } else {
                    getAuthCode(true, palmScopeInfo.getSelectedScope());
                }
            }

            @Override
            public void onFailed(BaseData res, String tag) {
                super.onFailed(res, tag);
                if (null == res) {
                    LogUtils.d("refreshLocalToken onFailed");
                } else {
                    LogUtils.d("refreshLocalToken onFailed " + res.code + " " + res.message);
                    // An expired login is recorded as a login timeout with the current time, login
                    // data is cleared, and LoginActivity is started; a RESULT_OK from it reruns
                    // mainProcess. It returns here so the request is not also failed.
                    if (res.code == NetworkConstants.NEED_TO_LOGIN) {
                        ClientPrefs prefs = ClientPrefs.get(context);
                        prefs.setIsLoginTimeOut(true);
                        prefs.setLoginTimeOut(System.currentTimeMillis());
                        prefs.save();

                        LoginManager.clearLogin(context);

                        Intent intent = new Intent(PalmAuthActivity.this, LoginActivity.class);
                        intent.putExtra("isFinish", true);
                        intent.putExtra("source", palmAuthRequest.getAuthParam().getPkgName());
                        intent.putExtra("auth_request", palmAuthRequest.getAuthRequestId());
                        PalmAuthActivity.this.startActivityForResult(intent, REQUEST_LOGIN);
                        return;
                    }
                }

                // Every other refresh failure, including a null response, ends the request with
                // 40104.
                PalmAuthActivity.this.onFailed(40104, "palmid refreshToken error");
            }

            @Override
            public void onRetry() {

            }
        });
    }

    /**
     * Reveals the scope list and binds it to the adapter, which writes each optional entity's
     * selected flag as its box changes; allow then sends palmScopeInfo.getSelectedScope() to the
     * confirm step.
     */
    public void showUserAuthView() {
        findViewById(R.id.container).setVisibility(View.VISIBLE);

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ScopeAdapter(this, palmScopeInfo.getScopeList()));

        // Allow logs a click event and starts the confirm step with approval true.
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle eparam = new Bundle();
                eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                eparam.putString("version", "1.0.0.3");
                eparam.putString("button", "allow");
                new AthenaCust("sdk_auth_cl", 7710)
                    .trackCommon(eparam, null).submit();

                getAuthCode(true, palmScopeInfo.getSelectedScope());
            }
        });
        // Reject logs a click event and cancels the request locally without contacting the server.
        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle eparam = new Bundle();
                eparam.putString("appid", palmAuthRequest.getAuthParam().getAppid());
                eparam.putString("version", "1.0.0.3");
                eparam.putString("button", "reject");
                new AthenaCust("sdk_auth_cl", 7710)
                    .trackCommon(eparam, null).submit();
                palmAuthRequest.onCancel();

                finish();
            }
        });

    }

    /**
     * Delivers an error result and closes the screen; for example, no network gives error_code
     * 40103 with error_message "network unavailable".
     */
    private void onFailed(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("error_code", errorCode);
        bundle.putString("error_message", errorMessage);
        palmAuthRequest.setResult(bundle);
        finish();
    }

    /**
     * Saves the request id so onCreate can recover the pending request after the activity is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (palmAuthRequest != null) {
            outState.putString("auth_request", palmAuthRequest.getAuthRequestId());
        }
    }

    /**
     * Back reports a cancel before the default handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        palmAuthRequest.onCancel();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow cancels the request and finishes; the superclass is still called afterward.
        switch (item.getItemId()) {
            case android.R.id.home: {
                palmAuthRequest.onCancel();
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                mainProcess();
            } else {
                palmAuthRequest.onCancel();
                finish();
            }
        }
    }

    /**
     * One row per scope with a title and checkbox; required scopes are shown checked and disabled,
     * while optional ones copy the box state into the entity's selected field.
     */
    private static class ScopeAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<PalmScopeInfo.ScopeEntity> scopeEntityList;

        public ScopeAdapter(Context context, List<PalmScopeInfo.ScopeEntity> scopeEntityList) {
            inflater = LayoutInflater.from(context);
            this.scopeEntityList = scopeEntityList;

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            return scopeEntityList == null ? 0 : scopeEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return scopeEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their views cached in a holder stored as the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.xn_item_scope, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
                viewHolder.cbChecked = convertView.findViewById(R.id.cbChecked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final PalmScopeInfo.ScopeEntity scopeEntity = scopeEntityList.get(position);
            viewHolder.tvTitle.setText(scopeEntity.title);
            // Required scopes cannot be unchecked and always show checked, whatever their selected
            // flag holds.
            viewHolder.cbChecked.setEnabled(!scopeEntity.required);
            viewHolder.cbChecked.setOnCheckedChangeListener(null);
            viewHolder.cbChecked.setChecked(scopeEntity.required || scopeEntity.selected);
            // A recycled row gets a new listener bound to the entity at this position; the old
            // one is dropped above so that setChecked doesn't write into another entity.
            viewHolder.cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    scopeEntity.selected = isChecked;
                }
            });

            return convertView;
        }

        /**
         * Holds a row's looked-up views so getView avoids repeated findViewById calls on recycled
         * rows.
         */
        private static class ViewHolder {
            TextView tvTitle;
            CheckBox cbChecked;
        }
    }

}
