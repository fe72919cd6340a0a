package com.bravimex.cloudfile.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The bars over a photo viewer: shown at first, hidden and shown again by toggleControls.
 */
public class CloudPhotoControls {
    private final ViewGroup top;
    private final ViewGroup bottom;
    private boolean shown = true;

    public CloudPhotoControls(Activity activity, ViewGroup top, ViewGroup bottom) {
        this.top = top;
        this.bottom = bottom;
        // Applies the initial shown state, so both bars start visible whatever the layout set.
        refreshControls();
    }

    /** Puts both bars in the current shown or hidden state. */
    public void refreshControls() {
        // GONE rather than INVISIBLE, so hidden bars give their space to the photo.
        int visibility = shown ? View.VISIBLE : View.GONE;
        top.setVisibility(visibility);
        bottom.setVisibility(visibility);
    }

    public void toggleControls() {
        shown = !shown;
        refreshControls();
    }
}
