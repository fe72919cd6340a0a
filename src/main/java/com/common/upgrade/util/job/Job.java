package com.common.upgrade.util.job;

/**
 * Work run off the main thread; its result goes to the task's callback.
 */
public interface Job {
    Object run(JobContext jobContext);
}
