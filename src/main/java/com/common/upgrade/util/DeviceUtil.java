/*
 * Returns the device maker's name as Build.MANUFACTURER reports it.
 */
package com.common.upgrade.util;

import android.os.Build;

public final class DeviceUtil {
    public static String getVendor() {
        return Build.MANUFACTURER;
    }
}
