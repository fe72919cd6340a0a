/*
 * Asks the input method manager to show the soft keyboard for the dialog's input field.
 * TextInputDialog.onStart posts it with a delay, after the field has requested focus.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	
	final TextInputDialog owner;

	public ShowKeyboardRunnable ( TextInputDialog parent ) {
		this.owner=parent;
	}
	
	@Override
	public void run() {
		
		InputMethodManager inputMgr = (InputMethodManager) 
				owner.inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			inputMgr.showSoftInput(owner.inputEdit, 0);
		}
	}
}
