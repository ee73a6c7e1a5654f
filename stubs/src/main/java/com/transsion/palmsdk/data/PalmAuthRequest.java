package com.transsion.palmsdk.data;

import android.os.Bundle;

import com.transsion.palmsdk.PalmAuthParam;

import java.util.UUID;

/**
 * Stand-in for a pending sign-in request of another app: keeps the result (or the cancel) for the
 * app that asked, which reads it with getResult() / isCanceled(). A request is answered once: what
 * comes after the first result or cancel doesn't reach the app.
 */
public class PalmAuthRequest {
    private final String id = UUID.randomUUID().toString();
    private final PalmAuthParam param;
    private final boolean ssoSignIn;
    private Bundle result;
    private boolean canceled;

    public PalmAuthRequest(PalmAuthParam param, boolean ssoSignIn) {
        this.param = param;
        this.ssoSignIn = ssoSignIn;
    }

    public PalmAuthParam getAuthParam() {
        return param;
    }

    public String getAuthRequestId() {
        return id;
    }

    public boolean isSSOSignIn() {
        return ssoSignIn;
    }

    public void setResult(Bundle result) {
        if (this.result == null && !canceled) {
            this.result = result;
        }
    }

    public void onCancel() {
        canceled = result == null;
    }

    public Bundle getResult() {
        return result;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
