/*
 * Hides the action mode's custom view once its exit animation finishes; start and repeat events
 * need no action.
 */
package com.bravimex.filemanager.ui;

import android.view.View;
import android.view.animation.Animation;

class ActionModeAnimationListener implements Animation.AnimationListener {

    final CustomActionMode actionMode;
    ActionModeAnimationListener(CustomActionMode actionMode) {
        this.actionMode = actionMode;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Hiding here rather than in finish lets the slide-out animation stay visible until it
        // completes.
        actionMode.customView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
