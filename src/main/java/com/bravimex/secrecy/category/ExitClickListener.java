/*
 * Dialog button handler that finishes EncryptMainActivity whichever button was pressed; the
 * activity's error dialog uses it.
 */
package com.bravimex.secrecy.category;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final EncryptMainActivity activity;

    ExitClickListener(EncryptMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

}
