/*
 * Dialog button listener that takes no action, for buttons whose only effect is the dialog's
 * default dismissal.
 */
package com.bravimex.secrecy.category;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final EncryptCategoryActivity activity;

    NoOpClickListener(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        return;
    }
}
