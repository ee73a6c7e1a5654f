/*
 * Starts Google Sign-In. On first use it builds a GoogleSignInClient that requests the user's
 * email and an ID token for the client ID in manifest meta-data com.google.server.clientId. It
 * then launches the sign-in intent with the caller's request code. The result returns through the
 * activity's onActivityResult, which this class does not handle.
 */
package com.transsion.xuanniao.account.login.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.transsion.xuanniao.account.comm.utils.LogUtils;

public class GoogleLoginHelper {
    private GoogleSignInClient mGoogleSignInClient;

    private void initGoogleLogin(Activity activity){
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            String googleId = appInfo.metaData.getString("com.google.server.clientId");
            LogUtils.d("googleId:"+googleId);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(googleId)
                    .requestEmail()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
            e.printStackTrace();
        }
    }

    public void googleLogin(int reqCode, Activity activity){
        // The client is built lazily on the first call and reused on later ones.
        if (null == mGoogleSignInClient) {
            initGoogleLogin(activity);
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, reqCode);
    }
}
