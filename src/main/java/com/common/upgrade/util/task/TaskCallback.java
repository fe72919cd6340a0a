/*
 * Callback that receives a finished task's wrapped result, typed by the caller.
 */
package com.common.upgrade.util.task;

public interface TaskCallback<T> {
    void onComplete(TaskResult<T> result);
}
