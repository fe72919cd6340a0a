/*
 * An ActionMode that shows a caller-supplied view instead of a framework bar: setCustomView styles
 * the view, makes it visible and slides it in from the top, while finish slides it out and hides
 * it through ActionModeAnimationListener. Menu events are forwarded to the Callback with a null
 * Menu: reloadMenu reruns both create and prepare, invalidate reruns only prepare. The title,
 * subtitle, menu and inflater getters return null and the title and subtitle setters do nothing.
 */
package com.bravimex.filemanager.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.filemanager.FileManagerConfig;
import com.bravimex.filemanager.R;

public class CustomActionMode extends ActionMode {

    /**
     * Package-visible so ActionModeAnimationListener can hide it; null until setCustomView
     * receives a non-null view.
     */
    View customView;

    private Context context;

    private Callback callback;

    public CustomActionMode(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void finish() {
        if (customView != null) {
            // The view is only hidden by the listener when this animation ends, not here.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.move_out_to_top);
            animation.setAnimationListener(new ActionModeAnimationListener(this));
            customView.startAnimation(animation);
        }
        if (callback != null) {
            // The callback hears of the destruction right away, before the exit animation has
            // finished.
            callback.onDestroyActionMode(this);
        }
    }
    
    public void reloadMenu() {
        if (callback != null) {
            // Both calls receive a null Menu, so the callback has to handle null in each.
            callback.onCreateActionMode(this, null);
            callback.onPrepareActionMode(this, null);
        }
    }

    @Override
    public View getCustomView() {
        // Returns null rather than the view stored by setCustomView.
        return null;
    }

    @Override
    public Menu getMenu() {
        return null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void invalidate() {
        // Only the prepare step is rerun here; reloadMenu also reruns create.
        if (callback != null) {
            callback.onPrepareActionMode(this, null);
        }
    }

    @Override
    public void setCustomView(View customView) {
        // A null view is ignored and leaves any earlier view and its state unchanged.
        if (customView != null) {
            // In the new style the background, both buttons and the count title are recoloured;
            // each child is looked up by id and skipped when the view lacks it.
            if (FileManagerConfig.isNewStyle()) {
                int textColor = context.getResources().getColor(R.color.tab_bar_title_focus_color2);
                customView.setBackgroundResource(R.drawable.tinno_title_bg_holo_light2);

                Button cancel = (Button) customView.findViewById(R.id.cancel);
                if(cancel != null){
                    cancel.setBackgroundResource(R.drawable.myos_button_bg2);
                    cancel.setTextColor(textColor);
                }

                Button selectAll = (Button) customView.findViewById(R.id.select_unselect_all);
                if(selectAll != null){
                    selectAll.setBackgroundResource(R.drawable.myos_button_bg2);
                    selectAll.setTextColor(textColor);
                }

                TextView textView = (TextView) customView.findViewById(R.id.title_select_count);
                if(textView != null){
                    textView.setTextColor(textColor);                    
                }
            }
            // Stored before animating so that finish later slides out this same view.
            this.customView = customView;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.move_in_from_top);
            this.customView.setVisibility(View.VISIBLE);
            this.customView.startAnimation(animation);
        }
    }

    @Override
    public void setSubtitle(int resId) {
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setTitle(int resId) {
    }

    @Override
    public void setTitle(CharSequence title) {
    }
}
