package com.bravimex.filemanager;

/**
 * Lets a long-running job be asked whether it should stop early.
 */
public interface Cancellable {

    public boolean isCancelled();

}
