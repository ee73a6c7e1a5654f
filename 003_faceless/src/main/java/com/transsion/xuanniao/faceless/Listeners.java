/*
 * Holds at most one token listener and forwards success or failure to it. When no listener is set,
 * both calls do nothing.
 */
package com.transsion.xuanniao.faceless;

public class Listeners {
    private GetTokenListener getTokenListener;

    public Listeners() {
    }

    public GetTokenListener getGetTokenListener() {
        return getTokenListener;
    }

    public void addGetTokenListener(GetTokenListener getTokenListener) {
        // Replaces any earlier listener, so only the most recently added one receives callbacks.
        this.getTokenListener = getTokenListener;
    }

    public void getTokenSuccess(String token) {
        if (getTokenListener != null) {
            getTokenListener.onSuccess(token);
        }
    }

    public void getTokenFail() {
        if (getTokenListener != null) {
            getTokenListener.onFail();
        }
    }
}
