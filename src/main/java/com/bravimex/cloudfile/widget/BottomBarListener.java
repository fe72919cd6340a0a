package com.bravimex.cloudfile.widget;

/**
 * The bottom bar's listener as the screens name it.
 */
public interface BottomBarListener extends BottomActionBarListener {
}
