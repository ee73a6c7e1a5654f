package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (the service is not rebuilt): the result intent of the sign-in
 * activity carries the id token as extra {@code id_token}; without one the sign-in was cancelled.
 */
public class GoogleSignIn {
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (token == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(token), null);
    }
}
