package com.common.upgrade.util.task;

import com.common.upgrade.util.job.Job;
import com.common.upgrade.util.job.JobContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the update library's jobs one after another on a background thread and hands each
 * result to its callback there.
 */
public class DownloadExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The priority is kept for the callers; jobs run in the order given. */
    public void execute(Job job, TaskCallback callback, int priority) {
        executeWithTag(job, callback, priority, null);
    }

    @SuppressWarnings("unchecked")
    public void executeWithTag(final Job job, final TaskCallback callback, int priority, final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result = job.run(new JobContext());
                if (callback != null) {
                    callback.onComplete(new TaskResult<Object>(result));
                }
            }
        });
    }
}
