/*
 * Declares two int identifier constants, looked up by field name; no logic.
 */
package com.common.upgrade;

public final class UpdateIds {
    public static final int new_version_checkbox = 2131558571;
    public static final int update = 2131558572;
}
