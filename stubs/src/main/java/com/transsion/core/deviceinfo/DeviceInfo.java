// Stand-in for the vendor's device-info library com.transsion.core.deviceinfo.DeviceInfo (not served anywhere):
// there is no advertising-id service here, so the id is empty, as on a device without one.
package com.transsion.core.deviceinfo;

public class DeviceInfo {
    public static String getGAId() {
        return "";
    }
}
