package com.bravimex.secrecy.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.util.ArrayList;

public abstract class AbstractEncryptTask extends AsyncTask {

	/**
	 * the input files
	 */
	protected ArrayList<String> paths;
	
	/**
	 * the readed files
	 */
	protected ArrayList<String> results;
	
	/**
	 * task listener
	 */
	protected TaskListener listener;
	
	/**
	 * tasklistener used for ui update
	 */
	protected TaskListener uiListener;
	
	/**
	 * the application context
	 */
	protected Context context;
	
	/**
	 * the readed input files 
	 */
	protected int doneCount;
	
	/**
	 * the count of the files to be readed
	 */
	protected int totalCount;
	
	/**
	 * the flag requested stop
	 */
	protected boolean stopRequested;
	
	/**
	 * WakeLock(CPU wake lock)
	 */
	private PowerManager.WakeLock wakeLock;
	
	private long startTime;

	
	/**
	 * Constructor.
	 * @param context
	 * @param paths
	 * @param listener
	 */
	public AbstractEncryptTask(Context context, ArrayList<String> paths, TaskListener listener) {
		// Only the application context is kept, so a task that outlives the Activity that started
		// it does not hold that Activity.
		this.context = context.getApplicationContext();
		this.paths = paths;
		this.listener = listener;
		this.results = new ArrayList<String>();
		this.doneCount = 0;
		// totalCount is fixed here from the input list; doneCount is compared against it to detect
		// the final progress event.
		this.totalCount = paths.size();
		this.stopRequested = false;
	}

	/**
	 * get&set listener. the listener could be null
	 */
	public TaskListener getListener() {
		return listener;
	}

	/**
	 * publish a progress event, at most every 60 ms unless finished or a status is given
	 * @param force
	 */
	protected void reportProgress(int statusCode) {
		long time = System.currentTimeMillis();
		// A nonzero status code bypasses the 60 ms throttle, so status events such as 4 from a stop
		// request are never dropped.
		if (time - startTime > 60 || doneCount == totalCount || statusCode != 0) {
			startTime = time;
			// The progress carries the live results list rather than a snapshot, so listeners see
			// later additions too.
			TaskProgress progress = new TaskProgress(doneCount, totalCount, results);
			progress.setStatusCode(statusCode);
			publishProgress(new TaskProgress[]{progress});
		}
	}

	/**
	 * acquire CPU wake Lock
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AbstractEncryptTask");
			// Not reference counted: one release() frees the lock however many times acquire() was
			// called.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	/**
	 * release CPU wake Lock 
	 */
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	

	/**
	 * Publishes the current counts immediately so a newly attached listener, such as one from a
	 * recreated Activity, catches up.
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
		if (this.listener != null) {
			TaskProgress result = new TaskProgress(doneCount, totalCount, results);
			publishProgress(new TaskProgress[]{result});
		}
	}

	/**
	 * @param results
	 */
	protected void notifyFinished(ArrayList<String> results) {
		if (listener != null) {
			listener.onFinished(results);
		}
		if (uiListener !=null) {
		    uiListener.onFinished(results);
		}
		releaseWakeLock();
	}

	protected void notifyProgress(TaskProgress... status) {
		if (listener != null && status != null && status.length > 0) {
			listener.onProgress(status[0]);
		}
		if (uiListener != null && status != null && status.length > 0) {
			uiListener.onProgress(status[0]);
		}
	}

	/**
	 * submit task stop request
	 */
	public void requestStop() {
		stopRequested = true;
	}

	public void setUiListener(TaskListener uiListener) {
		this.uiListener = uiListener;
		if (this.uiListener != null) {
		    TaskProgress result = new TaskProgress(doneCount, totalCount, results);
		    publishProgress(new TaskProgress[]{result});
		}
	}
	
	public void start() {
		// Runs on the shared pool, so several of these tasks can run in parallel.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}
	
	@Override
	protected void onPostExecute(Object results) {
		// doInBackground of each subclass returns its results list, so this cast holds for the
		// tasks shown.
		this.notifyFinished((ArrayList<String>) results);
	}

	@Override
	protected void onPreExecute() {
		if (this.listener != null) {
			TaskProgress result = new TaskProgress(doneCount, totalCount, results);
			listener.onStarted(result);
		}
		if (this.uiListener != null) {
		    TaskProgress result = new TaskProgress(doneCount, totalCount, results);
		    uiListener.onStarted(result);
		}
		// Taken after the listeners are told the task started; held until notifyFinished.
		acquireWakeLock();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		notifyProgress((TaskProgress[]) values);
	}

}
