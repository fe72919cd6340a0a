/*
 * When run, finishes the activity reached through the DelayedFinishClickListener that posted it.
 */
package com.bravimex.filemanager;

class FinishRunnable implements Runnable {

	final DelayedFinishClickListener dialogListener;

	FinishRunnable(DelayedFinishClickListener d) {
		dialogListener = d;
	}

	@Override
	public void run() {
		dialogListener.activity.finish();
	}
	
}
