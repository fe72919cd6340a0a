/*
 * Re-checks the dialog's positive button after every edit of the watched text; the other two
 * callbacks do nothing.
 */
package com.bravimex.filemanager;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Allows the dialog's OK only while the name is not blank.
 */
class InputTextWatcher implements TextWatcher {
    final TextInputDialog owner;
    private final AlertDialog dialog;

    InputTextWatcher(TextInputDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns null until the dialog has been shown, so edits made before then leave
        // the button as it is.
        if (ok != null) {
            // Because of trim, input of only spaces counts as blank: "  " has length 0 after
            // trimming.
            ok.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
