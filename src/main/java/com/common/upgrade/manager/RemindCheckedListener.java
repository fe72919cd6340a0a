/*
 * Checkbox listener that records the "don't remind" choice for the offered version. Checking it
 * stores that version string as ignored, and unchecking stores an empty string. The update dialog
 * compares this value before it shows.
 */
package com.common.upgrade.manager;

import android.app.Activity;
import android.widget.CompoundButton;

import com.common.upgrade.model.UpgradeInfo;
import com.common.upgrade.util.PreferenceUtil;

class RemindCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final UpgradeManager manager;
    final Activity activity;
    final UpgradeInfo info;

    RemindCheckedListener(UpgradeManager manager, Activity activity, UpgradeInfo info) {
        this.manager = manager;
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //not show dialog again for this version
            PreferenceUtil.saveIgnoredVersion(activity, info.getVersion());
        } else {
            // Unchecking overwrites the stored version, so a later dialog for this version is no
            // longer suppressed.
            PreferenceUtil.saveIgnoredVersion(activity, "");
        }
    }
}
