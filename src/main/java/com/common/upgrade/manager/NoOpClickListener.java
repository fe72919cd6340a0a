/*
 * Dialog button listener that does nothing, so pressing its button only closes the AlertDialog.
 */
package com.common.upgrade.manager;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final UpgradeManager manager;

    NoOpClickListener(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
