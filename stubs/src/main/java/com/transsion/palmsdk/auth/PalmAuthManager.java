package com.transsion.palmsdk.auth;

import android.content.Context;

import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in SDK's request registry: the calling app's side adds a request
 * (addAuthRequest) and the account app looks it up by id.
 */
public class PalmAuthManager {
    private static final PalmAuthManager INSTANCE = new PalmAuthManager();
    private final Map<String, PalmAuthRequest> requests = new ConcurrentHashMap<>();

    public static PalmAuthManager getInstance(Context context) {
        return INSTANCE;
    }

    public void addAuthRequest(PalmAuthRequest request) {
        requests.put(request.getAuthRequestId(), request);
    }

    public PalmAuthRequest getAuthRequest(String id) {
        return id == null ? null : requests.get(id);
    }
}
