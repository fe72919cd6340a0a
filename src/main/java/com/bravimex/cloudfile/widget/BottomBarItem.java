/*
 * Holds one action's id, label, icon and flags, which BottomActionBar.updateItems reads directly.
 * The setters change only these flags, and the buttons pick them up on the next updateItems.
 */
package com.bravimex.cloudfile.widget;

import android.graphics.drawable.Drawable;

/**
 * One action of a BottomActionBar: its id, label, icon and state.
 */
public class BottomBarItem {
    final int id;
    final String title;
    final Drawable icon;
    boolean visible = true;
    boolean enabled = true;

    BottomBarItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
