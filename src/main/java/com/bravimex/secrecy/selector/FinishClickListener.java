/*
 * Click listener that finishes the given activity; BaseSelectActivity attaches it to the title
 * view.
 */
package com.bravimex.secrecy.selector;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final BaseSelectActivity activity;
	FinishClickListener(BaseSelectActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
