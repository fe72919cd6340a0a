/*
 * Base for background jobs that report to a TaskCallback. start() queues each task on the shared
 * serialExecutor, so these tasks run one after another. The callback gets onStart(null) first,
 * onUpdate(null) for each progress publish, and onFinished with the Integer that doInBackground
 * returns.
 */
package com.bravimex.secrecy.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

public abstract class BaseCryptTask extends AsyncTask<Object, Object, Object> {

	protected Context context;
	protected TaskCallback callback;
	public static final Executor serialExecutor = new SerialExecutor();

	public BaseCryptTask(Context context, TaskCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void start() {
		executeOnExecutor(serialExecutor);
	}

	protected void reportResult(Integer result) {
		if (callback != null) {
			callback.onFinished(result);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The task result is passed to onFinished, which can be null.
		reportResult((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onStart(null);
		}
	}

	@Override
	protected void onProgressUpdate(Object... progress) {
		if (callback != null) {
			callback.onUpdate(null);
		}
	}
}
