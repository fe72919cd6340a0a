/*
 * Closes the owning activity by calling finish when the view this listener is attached to is
 * clicked.
 */
package com.bravimex.secrecy.category;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final EncryptMainActivity activity;

    BackClickListener(EncryptMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
