package app.session;

import app.core.AppContext;
import app.util.AppUtils;

import com.transsion.xuanniao.lib.R;

import java.io.Serializable;
import java.util.HashMap;

public class SessionManager {

    public static class SessionHolder {
        public static SessionManager instance = new SessionManager();
    }

    public HashMap<String, SessionEntry> sessionMap = new HashMap<>();

    /**
     * The terms of service and the privacy policy, served as pages by the configured host.
     */
    public SessionManager() {
        put("terms_service", getString(R.string.term_service), AppUtils.hostUrl("/policy/terms.html"));
        put("privacy_policy", getString(R.string.xn_privacy), AppUtils.hostUrl("/policy/privacy.html"));
    }

    public final void put(String key, String title, String url) {
        SessionEntry entry = new SessionEntry();
        entry.title = title;
        entry.url = url;
        sessionMap.put(key, entry);
    }

    /**
     * Returns null for an unknown key or a null map; HashMap accepts a null key.
     */
    public SessionEntry getSession(String key) {
        if (sessionMap == null || !sessionMap.containsKey(key)) {
            return null;
        }
        return sessionMap.get(key);
    }

    public final String getString(int resId) {
        return AppContext.InstanceHolder.instance.getContext().getString(resId);
    }

    /**
     * A page's title and address; Serializable so it can go through Java serialization.
     */
    public static class SessionEntry implements Serializable {
        public String title;
        public String url;
    }
}
