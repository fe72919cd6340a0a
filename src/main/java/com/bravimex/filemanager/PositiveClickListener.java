/*
 * Copies the edited text into the dialog's text field, then dismisses the dialog only if the
 * validator accepts the trimmed text.
 */
package com.bravimex.filemanager;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

	final PositiveButtonBinder owner;

	PositiveClickListener(PositiveButtonBinder parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		// The untrimmed text is stored even when validation fails.
		owner.owner.text = owner.owner.inputEdit.getText().toString();
		if (owner.owner.validator.validate(owner.owner.text.trim())) {
			owner.owner.dismiss();
		}
	}
}
