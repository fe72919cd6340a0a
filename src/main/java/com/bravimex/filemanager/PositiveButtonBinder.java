/*
 * Posted after the dialog is built. It replaces the OK button's click handling with
 * PositiveClickListener, so a click closes the dialog only when the text validates. If the button
 * does not exist yet, it only logs.
 */
package com.bravimex.filemanager;

import android.app.AlertDialog;
import android.widget.Button;

class PositiveButtonBinder implements Runnable {

	final TextInputDialog owner;

	PositiveButtonBinder(TextInputDialog parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		if (owner.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
			Button positiveButton = owner.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new PositiveClickListener(this));
		} else {
			AppLog.debug("TextInputDialog", "TextInputDialog onCreate getButton(BUTTON_POSITIVE) is null.");
		}

	}
}
