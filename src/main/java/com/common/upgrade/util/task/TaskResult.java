/*
 * Holder for one task's result value, set only at construction.
 */
package com.common.upgrade.util.task;

public class TaskResult<T> {
    private final T result;

    public TaskResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
