package com.transsion.core.deviceinfo;

/** Stand-in for the device-info library: there is no advertising id here, so it is "". */
public class DeviceInfo {
    public static String getGAId() {
        return "";
    }
}
