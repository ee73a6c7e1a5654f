package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account result: carries the id token the sign-in answer gave. */
public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
