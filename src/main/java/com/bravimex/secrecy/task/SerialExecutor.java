/*
 * Runs submitted Runnables one at a time, in submission order, on AsyncTask's thread pool.
 * activeRunnable stays set until the running task finishes and SerialRunnable calls scheduleNext.
 */
package com.bravimex.secrecy.task;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

class SerialExecutor implements Executor {
	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	Runnable activeRunnable;

	protected synchronized void scheduleNext() {
		if ((activeRunnable = tasks.poll()) != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(activeRunnable);
		}
	}

	@Override
	public synchronized void execute(Runnable r) {
		tasks.offer(new SerialRunnable(this, r));
		// Starts work only when idle; otherwise the task waits in the queue.
		if (activeRunnable == null) {
			scheduleNext();
		}
	}
}
