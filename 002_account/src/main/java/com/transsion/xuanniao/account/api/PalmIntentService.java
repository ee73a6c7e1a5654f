/*
 * Refreshes the login tokens on the IntentService worker thread when the REFRESH_TOKEN action
 * arrives, optionally tied to a pending auth request id. refreshToken posts the stored refresh
 * token, parses the reply into access and refresh tokens, and saves both through TeeManager. It
 * then notifies SettingManager observers and either sends a local broadcast or hands the tokens to
 * the matching PalmAuthRequest. At most two attempts are made.
 */
package com.transsion.xuanniao.account.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.comm.net.NetWorkProxy;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.comm.utils.LogUtils;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.provider.SettingManager;

import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONObject;

public class PalmIntentService extends IntentService {

    public PalmIntentService() {
        super("PalmIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent carries no action, so there is nothing to handle.
        if (intent == null) return;
        String action = intent.getAction();
        if ("intent.action.REFRESH_TOKEN".equals(action)) {
            // The extra may be absent; a null id selects the local broadcast path below instead of
            // answering an auth request.
            String requestId = intent.getStringExtra("auth_request");
            refreshToken(this, requestId);
        }
    }

    private void refreshToken(Context context, String requestId) {
        LogUtils.d(" refreshToken requestId = " + requestId);
        // Up to two attempts: a successful response returns at once, while a failed status or any
        // exception while reading or parsing falls through to the next pass, so a failure then a
        // success saves the tokens once.
        for (int i = 0; i < 2; i++) {
            HashMap<String, Object> param = new HashMap<>();
            // The refresh token is read again on each pass, and each pass builds its own proxy.
            param.put("refreshToken", TeeManager.instance().getRefreshToken());
            NetWorkProxy netWorkProxy = new NetWorkProxy(context);
            Response response = netWorkProxy.requestSyncPost("/sdk/login/refresh-token", param);
            try {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    LogUtils.d(" refreshToken -----> isSuccessful");
                    Gson gson = new Gson();
                    LoginRes.SdkToken sdkToken = gson.fromJson(body, LoginRes.SdkToken.class);
                    TeeManager.instance().saveToken(sdkToken.accessToken);
                    TeeManager.instance().saveRefreshToken(sdkToken.refreshToken);
                    // Observers are notified after both tokens are saved and before the broadcast
                    // or request result goes out.
                    SettingManager.notifyChange(context, null);

                    if (requestId == null) {
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("intent.action.REFRESH_TOKEN"));
                    } else {
                        PalmAuthRequest request = PalmAuthManager.getInstance(this)
                                .getAuthRequest(requestId);
                        // When no request matches the id, the tokens stay saved but no result is
                        // delivered, and the method still returns.
                        if (request != null) {
                            Bundle data = new Bundle();
                            JSONObject jsonTokenInfo = new JSONObject();
                            // The result is a JSON string with access_token and refresh_token
                            // keys, stored in the bundle under token_info.
                            String tokenInfo = jsonTokenInfo
                                    .put("access_token", sdkToken.accessToken)
                                    .put("refresh_token", sdkToken.refreshToken)
                                    .toString();
                            data.putString("token_info", tokenInfo);
                            request.setResult(data);
                        }
                    }
                    return;
                }
                // Only unsuccessful responses are closed here, before the next attempt.
                response.close();
            } catch (Exception e) {
                LogUtils.d(Log.getStackTraceString(e));
            }
        }
    }
}
