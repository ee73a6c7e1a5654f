package tech.palm.lib.utils;

/** Stand-in for the host's system-property reader: reads a JVM system property, "" when unset. */
public class CommonUtils {
    public static String SystemPropertiesGet(String key) {
        return System.getProperty(key, "");
    }
}
