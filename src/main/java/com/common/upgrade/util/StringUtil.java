/*
 * Tells whether a string is null or has no characters.
 */
package com.common.upgrade.util;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
