/*
 * Wraps Facebook SDK login. facebookLogin hands a cached, unexpired access token to the listener
 * at once. Otherwise it registers a fresh CallbackManager and starts a read-permission login. The
 * host activity must forward its activity results through onResult so the SDK can reach the
 * registered callback. isLoggingIn blocks a second login while one is pending and is cleared on
 * success, cancel or error.
 */
package com.transsion.xuanniao.account.login.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginHelper {
    private FacebookListener facebookListener;
    private List<String> permissions;
    private CallbackManager callbackManager;
    private boolean isLoggingIn = false;

    public FacebookLoginHelper() {
        permissions = Arrays.asList("email", "user_likes", "user_status", "user_birthday", "public_profile", "user_friends");
    }

    public void facebookLogin(Activity activity, FacebookListener listener) {
        // The listener is replaced before the busy check, so a repeat call during a pending login
        // changes who receives that login's token.
        facebookListener = listener;

        if(isLoggingIn) {
            return;
        }
        isLoggingIn = true;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            facebookListener.onSuccess(accessToken.getToken());
            isLoggingIn = false;
        } else {
            // A new CallbackManager is made per login attempt, and onResult forwards to whichever
            // one was created last.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    isLoggingIn = false;
                    if (facebookListener != null) {
                        facebookListener.onSuccess(loginResult.getAccessToken().getToken());
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("facebookLogin", "cancel");
                    isLoggingIn = false;
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e("facebookLogin", exception.getMessage());
                    isLoggingIn = false;
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }


    public void onResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isLoggingIn(){
        return isLoggingIn;
    }

    public interface FacebookListener {
        void onSuccess(String accessToken);
    }
}
