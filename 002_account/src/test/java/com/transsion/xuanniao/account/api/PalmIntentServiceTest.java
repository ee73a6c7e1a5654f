/*
 * Robolectric tests of PalmIntentService's REFRESH_TOKEN action against a local AccountServer.
 * Each test starts a new server, points the "account.host" property at it and signs in the phone
 * 86-13800000001 before the service runs. One test expires the tokens and checks for a local
 * broadcast, a new refresh token, and a profile request that succeeds with the new access token;
 * the other passes an auth request id and checks the tokens written into that request's result.
 */
package com.transsion.xuanniao.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.Wait;
import com.transsion.xuanniao.account.comm.tee.TeeManager;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.impl.AccountMode;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class PalmIntentServiceTest {
    private AccountServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer().start(0);
        // The host must be set before signIn, whose requests go to whatever this property names.
        System.setProperty("account.host", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        Wait.signIn(context, server, "86-13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start(Intent intent) {
        // handleIntent runs the service's intent handling on the test thread instead of the
        // service's worker thread.
        Robolectric.buildIntentService(PalmIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void refreshStoresNewTokensAndTellsListeners() throws Exception {
        // Read before the refresh so the assertion below can show the token changed.
        String oldRefresh = TeeManager.instance().getRefreshToken();
        server.expireTokens();
        AtomicInteger broadcasts = new AtomicInteger();
        // The receiver listens on LocalBroadcastManager, so only a broadcast sent through that
        // same manager in this process counts.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("intent.action.REFRESH_TOKEN"));

        start(new Intent("intent.action.REFRESH_TOKEN"));
        // until gives up silently after five seconds, so the exact count check below is the real
        // assertion and also catches a second broadcast.
        Wait.until(() -> broadcasts.get() > 0);

        assertEquals(1, broadcasts.get());
        assertNotEquals(oldRefresh, TeeManager.instance().getRefreshToken());
        // the new access token is accepted by the server
        AccountRes[] profile = new AccountRes[1];
        // onFailed is not overridden here, so a refused profile request leaves profile[0] null and
        // the wait below runs out.
        new AccountMode().getAccount(context, new com.transsion.xuanniao.account.comm.net.NetCallBack<AccountRes>(context, AccountRes.class) {
            @Override
            public void onSuccess(int code, AccountRes res, String tag) {
                profile[0] = res;
            }

            @Override
            public void onRetry() {
            }
        });
        Wait.until(() -> profile[0] != null);
        // The phone matches the one signed in during setUp, showing the refreshed token still
        // belongs to that account.
        assertEquals("86-13800000001", profile[0].phone);
    }

    @Test
    public void refreshForAnAuthRequestSetsTheTokensOnIt() throws Exception {
        // The request is added to PalmAuthManager so the service can find it by the id passed in
        // the intent.
        PalmAuthRequest request = new PalmAuthRequest(new PalmAuthParam("com.example.caller", "app-1", "sign", "s1"), true);
        PalmAuthManager.getInstance(context).addAuthRequest(request);

        start(new Intent("intent.action.REFRESH_TOKEN").putExtra("auth_request", request.getAuthRequestId()));

        // The result is read right after handleIntent with no wait.
        Bundle result = request.getResult();
        JSONObject tokens = new JSONObject(result.getString("token_info"));
        assertEquals(TeeManager.instance().getToken(context), tokens.getString("access_token"));
        assertEquals(TeeManager.instance().getRefreshToken(), tokens.getString("refresh_token"));
        // The length check keeps the two equality checks from passing when both sides are empty.
        assertTrue(tokens.getString("access_token").length() > 0);
    }
}
