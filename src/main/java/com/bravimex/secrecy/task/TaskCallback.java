package com.bravimex.secrecy.task;

public interface TaskCallback {
	/**
	 * Receives the task result from onPostExecute and may be null.
	 */
	void onProgress(Integer progress);

	void onUpdate(Object status);

	void onStart(Void unused);
}
