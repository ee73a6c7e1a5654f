/*
 * Routes requests named by a "type" extra to login, user center or a token refresh, then relays
 * the outcome. onCreate initializes AppContext with this activity and hands the type to
 * handleType, which starts another package's dispatch activity, an in-library activity for a
 * result, or a refresh request. Login results and refresh answers go to the LoginCallback held by
 * AppContext's CallbackHolder, which is cleared after use so it fires at most once per request.
 * Most paths end by finishing this activity; a successful login under 1005 instead goes on to the
 * user center.
 */
package com.transsion.xuanniao.lib.api;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppContext;
import app.module.DataModule;
import app.login.LoginProvider;
import app.login.callback.CallbackHolder;
import app.login.callback.LoginCallback;
import app.net.HttpClient;
import app.net.JsonCallback;
import app.net.UrlBuilder;
import app.store.PreferenceStore;
import app.util.AppUtils;

import com.transsion.json.Tson;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.lib.login.view.LoginActivity;
import com.transsion.xuanniao.lib.model.data.Login;
import com.transsion.xuanniao.lib.user.center.view.UserCenterActivity;

import okhttp3.Request;
import okhttp3.RequestBody;

public class BridgeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before routing, since handleType and onActivityResult read AppContext state.
        AppContext.getInstance().init(this);
        try {
            Bundle bundle = getIntent().getExtras();
            // Without extras there is no type to route, so the activity closes at once.
            if (bundle == null) {
                finish();
            } else {
                String type = bundle.getString("type");
                handleType(type);
            }
        } catch (Exception e) {
            // An exception during routing is printed and not rethrown, and finish is not called
            // here.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 and 1003 are the login requests of appLogin and sdkLogin; RESULT_OK with a non-null
        // intent is success, and any other result code or a null intent reports error 0 with the
        // cancel-login text.
        if ((requestCode == 1001 || requestCode == 1003)) {
            if (resultCode == RESULT_OK && data != null) {
                CallbackHolder loginModule = AppContext.InstanceHolder.instance.loginModule;
                // getStringExtra gives null when the extra is absent, and that null is passed on
                // as is.
                String internalCode = data.getStringExtra("internalCode");
                LoginCallback callback;
                if ((callback = loginModule.callback) != null) {
                    callback.onSuccess(internalCode);
                    // Cleared after the call so a later result cannot reach the same callback
                    // twice.
                    loginModule.callback = null;
                }
            } else {
                CallbackHolder loginModule = AppContext.InstanceHolder.instance.loginModule;
                String errorMsg = getString(R.string.xn_cancel_login);
                LoginCallback callback;
                if ((callback = loginModule.callback) != null) {
                    callback.onError(0, errorMsg);
                    loginModule.callback = null;
                }
            }
        } else if (requestCode == 1002 || requestCode == 1004) {   //用户中心
            if (AppContext.InstanceHolder.instance.loginModule == null) {
                throw null;
            }
        } else if (requestCode == 1005) {
            // 1005 is the login shown before the user center: on RESULT_OK the user center opens
            // under 1004 and return skips finish; any other result falls through to finish.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, UserCenterActivity.class);
                startActivityForResult(intent, 1004);
                return;
            }
        }
        // Every other request code, and a 1005 without RESULT_OK, closes the bridge.
        finish();
    }

    /**
     * Maps a type to its request code: appLogin 1001 and appUserCenter 1002 through the dispatch
     * activity, sdkLogin 1003, sdkUserCenter 1004 or 1005, and sdkRefreshToken a network call with
     * no request code.
     */
    public final void handleType(String type) {
        if ("appLogin".equals(type)) {
            launchDispatch(type, 1001);
        } else if ("appUserCenter".equals(type)) {
            launchDispatch(type, 1002);
        } else if ("sdkLogin".equals(type)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 1003);
        } else if ("sdkUserCenter".equals(type)) {
            AppContext appContext = AppContext.InstanceHolder.instance;
            // Created on first use and kept on AppContext.
            if (appContext.dataModule == null) {
                appContext.dataModule = new DataModule();
            }
            if (appContext.dataModule == null) {
                throw null;
            }
            if (AppContext.InstanceHolder.instance == null) {
                throw null;
            }
            PreferenceStore store = PreferenceStore.getInstance(this);
            // The logged-in flag is read under the key the store names; a missing flag counts as
            // false, which leads to login under 1005.
            String key = store.loggedInKey;

            //标记为真时直接进入用户中心，否则先进入登录页
            if (store.preferences.getBoolean(key, false)) {
                startActivityForResult(new Intent(this, UserCenterActivity.class), 1004);
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 1005);
            }
        } else if ("sdkRefreshToken".equals(type)) {
            // Loading stays up until the refresh callback hides it and finishes.
            showLoading();
            refreshToken();
        } else {
            // An unknown type has nothing to route either.
            finish();
        }
    }

    /**
     * Posts the stored refresh token; a new pair is stored as a login stores it and its token
     * reported, any other answer reported as an error. Either way the callback is used once.
     */
    public final void refreshToken() {
        // Final so the anonymous callback can write the new tokens through it.
        final PreferenceStore store = PreferenceStore.getInstance(this);
        Login.Data params = new Login.Data();
        // With no stored refresh token the empty string is sent.
        params.refreshToken = store.preferences.getString(store.refreshTokenKey, "");
        Request.Builder builder = new Request.Builder().url(AppUtils.hostUrl("/xuanniao/login/refresh-token"));
        builder.post(RequestBody.create(UrlBuilder.JSON, Tson.toJson(params)));
        HttpClient.getInstance(this).client.newCall(builder.build()).enqueue(new JsonCallback<Login>(this, Login.class) {
            @Override
            public void onResult(int status, Login data, String tag) {
                // Runs for every answer: loading is hidden first, and at the end the callback is
                // cleared and the activity finished.
                hideLoading();
                CallbackHolder loginModule = AppContext.InstanceHolder.instance.loginModule;
                if (data.code == 200) {
                    // Both tokens from the answer replace the stored ones before the caller hears
                    // the new token.
                    store.putString(store.refreshTokenKey, data.data.refreshToken);
                    store.putString(store.tokenKey, data.data.token);
                    store.apply();
                    if (loginModule.callback != null) {
                        loginModule.callback.onSuccess(data.data.token);
                    }
                } else if (loginModule.callback != null) {
                    // A non-200 answer passes its own code and message to onError.
                    loginModule.callback.onError(data.code, data.message);
                }
                // Cleared in both branches so the callback fires at most once.
                loginModule.callback = null;
                finish();
            }
        });
    }

    /**
     * Opens DispatchActivity in the package named by LoginProvider.passportPackage and passes the
     * type on; its result returns under code, 1001 or 1002, to onActivityResult.
     */
    public final void launchDispatch(String type, int code) {
        ComponentName componentName = new ComponentName(LoginProvider.passportPackage, "com.transsion.generalledger.view.DispatchActivity");
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setComponent(componentName);
        startActivityForResult(intent, code);
    }
}
