/*
 * Reports whether a click falls within 200 ms of the last accepted click, using one static
 * timestamp shared by every caller.
 */
package com.bravimex.filemanager.util;

import com.bravimex.filemanager.AppLog;

public class DoubleClickUtils {
    private static long lastClickTime = 0;

    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // The timestamp moves only on an accepted click, so rapid repeated clicks are all measured
        // from the first one.
        if (Math.abs(currentTime - lastClickTime) > 200) {
            lastClickTime = currentTime;
            return false;
        } else {
            AppLog.debug("NoDoubleClickUtils", "two click event interval is less than 200");
            return true;
        }
    }
}
