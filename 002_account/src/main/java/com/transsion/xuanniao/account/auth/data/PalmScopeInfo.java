/*
 * Pairs an authorization request id with its requested scopes, each built from a JSON item and
 * selected by default; getSelectedScope turns the selected scopes into a scope-to-true map.
 */
package com.transsion.xuanniao.account.auth.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PalmScopeInfo {
    private final String scopeRequestId;
    private final List<ScopeEntity> scopeList;

    public PalmScopeInfo(final String requestId, final List<ScopeEntity> scopeList) {
        this.scopeRequestId = requestId;
        this.scopeList = scopeList;
    }

    public String getScopeRequestId() {
        return scopeRequestId;
    }

    public List<ScopeEntity> getScopeList() {
        return scopeList;
    }

    public Map<String, Object> getSelectedScope() {
        Map<String, Object> selectedScopes = new HashMap<>();

        // A null list yields an empty map, and unselected scopes are left out rather than mapped
        // to false.
        if (scopeList != null) {
            for (ScopeEntity item : scopeList) {
                if (item.selected) {
                    selectedScopes.put(item.scope, true);
                }
            }
        }

        return selectedScopes;
    }

    public static class ScopeEntity {
        public String title;
        public String scope;
        public boolean required;
        public boolean selected = true;

        public ScopeEntity(JSONObject jsonItem) {
            // The first missing or mistyped key stops parsing, so later fields keep their
            // defaults; a missing title leaves scope null and required false.
            try {
                title = jsonItem.getString("title");
                scope = jsonItem.getString("scope");
                required = jsonItem.getBoolean("required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
