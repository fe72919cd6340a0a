package com.bravimex.secrecy.category;

import android.content.DialogInterface;

/**
 * Positive dialog button just leaves selection mode.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
    final EncryptCategoryActivity activity;

    PositiveClickListener(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishActionMode();
    }
}
