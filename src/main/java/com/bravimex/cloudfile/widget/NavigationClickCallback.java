package com.bravimex.cloudfile.widget;

/**
 * Told which folder of the navigation bar was tapped.
 */
public interface NavigationClickCallback {
    /**
     * Gets the full path built for the tapped button, root included.
     */
    void onPathSelected(String path);
}
