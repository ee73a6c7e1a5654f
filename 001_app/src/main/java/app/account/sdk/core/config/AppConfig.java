package app.account.sdk.core.config;

/**
 * Set by the calling app: the drawable shown as the login screen's logo.
 */
public class AppConfig {

    public int logo;

    public static class Holder {
        public static AppConfig instance;
    }
}
