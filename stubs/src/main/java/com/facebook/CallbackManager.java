package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook callback manager: hands the sign-in activity's result to the registered callback. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.Callbacks();
        }
    }
}
