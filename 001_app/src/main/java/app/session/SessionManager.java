package app.session;

import app.core.AppContext;

import com.transsion.xuanniao.lib.R;

import java.io.Serializable;
import java.util.HashMap;

public class SessionManager {

    public static class SessionHolder {
        public static SessionManager instance = new SessionManager();
    }

    public HashMap<String, SessionEntry> sessionMap = new HashMap<>();

    public SessionManager() {
        getString(R.string.term_service);
        throw null;
    }

    /**
     * Returns null for an unknown userId or a null map; HashMap accepts a null userId and looks up
     * the null key.
     */
    public SessionEntry getSession(String userId) {
        if (sessionMap == null || !sessionMap.containsKey(userId)) {
            return null;
        }
        return sessionMap.get(userId);
    }

    public final String getString(int resId) {
        if (AppContext.InstanceHolder.instance != null) {
            throw null;
        }
        throw null;
    }

    /**
     * A page's title and address; Serializable so it can go through Java serialization.
     */
    public static class SessionEntry implements Serializable {
        public String title;
        public String url;
    }
}
