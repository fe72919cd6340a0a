package com.bravimex.filemanager;

/**
 * A tab that handles the back key itself: returns whether it did, or leaves it to the activity.
 */
public interface BackPressHandler {

    /**
     * True when handled; false leaves the key to the activity.
     */
    public boolean onBackPressed();

}
