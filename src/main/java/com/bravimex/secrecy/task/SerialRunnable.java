/*
 * Wraps a task so its executor starts the next queued task after it ends, even when it throws.
 */
package com.bravimex.secrecy.task;

class SerialRunnable implements Runnable {
    final Runnable runnable;
    final SerialExecutor outer;

    SerialRunnable(SerialExecutor outer, Runnable runnable) {
        this.outer  = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } finally {
            outer.scheduleNext();
        }
    }
}
