/*
 * Gets start, progress and result-path events from encrypt, decrypt and delete tasks.
 */
package com.bravimex.secrecy.task;

import java.util.ArrayList;

public interface TaskListener {

	public void onStarted(TaskProgress status);

	public void onFinished(ArrayList<String> results);

	public void onProgress(TaskProgress status);
}
