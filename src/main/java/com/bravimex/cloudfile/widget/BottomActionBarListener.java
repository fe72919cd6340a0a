package com.bravimex.cloudfile.widget;

/**
 * Told which item of a BottomActionBar was tapped; returns whether it handled it.
 */
public interface BottomActionBarListener {
    /**
     * Receives the id given to setActionButton; the bar ignores the return value.
     */
    boolean onBarAction(int id);
}
