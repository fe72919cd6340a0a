/*
 * Clears the activity's dialog reference once its dialog is dismissed. A later dismiss during
 * destroy then skips a dialog that is already gone.
 */
package com.bravimex.secrecy.selector;

import android.content.DialogInterface;

import com.bravimex.filemanager.AppLog;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final EncryptActivityBase activity;

    DialogDismissListener(EncryptActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLog.debug("MyActivityBase", "OnDismiss, dialog:" + dialog);
        activity.dialog = null;
    }

}
