/*
 * A snapshot of task progress: the count of files done, the total and the results path list. It
 * also holds a status code that starts at 0 and can be set after construction, as reportProgress
 * does.
 */
package com.bravimex.secrecy.task;

import java.util.ArrayList;

public class TaskProgress {
	private ArrayList<String> paths;
	private int done;
	private int total;
	private int statusCode = 0;

	
	public TaskProgress(int done, int total, ArrayList<String> paths) {
		this.done = done;
		this.total = total;
		this.paths = paths;
	}

	public int getTotal() {
		return total;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getDone() {
		return done;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
