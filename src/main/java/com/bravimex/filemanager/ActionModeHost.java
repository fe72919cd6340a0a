package com.bravimex.filemanager;

import android.view.View;

/**
 * A screen that shows its own action-mode bar: the view that CustomActionMode fills.
 */
public interface ActionModeHost {
    /**
     * Returns the host's bar view for CustomActionMode to fill.
     */
    View getActionModeView();
}
