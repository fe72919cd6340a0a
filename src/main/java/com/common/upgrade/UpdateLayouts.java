/*
 * Declares two int identifier constants, looked up by field name; no logic.
 */
package com.common.upgrade;

public final class UpdateLayouts {
    public static final int update_new_version_dialog = 2130968626;
    public static final int update_test_activity_main = 2130968627;
}
