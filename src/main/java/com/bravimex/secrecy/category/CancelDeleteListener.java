package com.bravimex.secrecy.category;

import android.content.DialogInterface;

/**
 * The delete dialog's cancel button just leaves selection mode.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    final EncryptCategoryActivity activity;

    CancelDeleteListener(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing is deleted here; the selection is simply dropped.
        this.activity.finishActionMode();
    }
}
