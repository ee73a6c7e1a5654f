package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

/** Stand-in for the custom analytics event builder: submit() only logs the event. */
public class AthenaCust {
    private final String event;
    private final int tid;
    private Bundle params;

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle params, Bundle extra) {
        this.params = params;
        return this;
    }

    public void submit() {
        Log.d("AthenaCust", event + "/" + tid + " " + params);
    }
}
