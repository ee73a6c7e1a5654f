package tech.palm.lib.net;

/**
 * Stand-in for the host library's server address table. The account host is a setting: the system
 * property {@code account.host} (for example the stand-in server's base URL), no trailing slash.
 */
public class UrlHost {
    public static String getAccountHost() {
        return System.getProperty("account.host", "http://127.0.0.1:8080");
    }
}
