/*
 * Callback for the start, progress and Integer finish events of BaseCryptTask.
 */
package com.bravimex.secrecy.task;

public interface TaskCallback {
	void onFinished(Integer result);

	void onUpdate(Object status);

	void onStart(Void unused);
}
