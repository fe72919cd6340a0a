/*
 * Keeps an ordered list of BottomBarItem states and rebuilds the row of buttons from it.
 * setActionButton adds or replaces an item and redraws at once, while setItemVisible and
 * setItemEnabled only change the item, so updateItems must be called after them for the buttons to
 * follow. Each button reports taps through whichever listener is set at the moment it is tapped.
 */
package com.bravimex.cloudfile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of action buttons at the bottom of a screen. Items are added with setActionButton and
 * shown, at most the normal display count of them, by updateItems; a tap goes to the listener
 * with the item's id.
 */
public class BottomActionBar extends LinearLayout {
    /**
     * Insertion order is button order; a replaced item keeps its old slot.
     */
    private final ArrayList<BottomBarItem> items = new ArrayList<BottomBarItem>();
    private BottomActionBarListener listener;
    /**
     * Caps the buttons shown. The default leaves every visible item shown, and 0 shows none.
     */
    private int normalDisplayCount = Integer.MAX_VALUE;

    public BottomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void clearItems() {
        items.clear();
        removeAllViews();
    }

    public void setNormalDisplayCount(int count) {
        normalDisplayCount = count;
    }

    public void setBottomActionBarListener(BottomActionBarListener listener) {
        this.listener = listener;
    }

    /** Adds an item, or replaces the one with the same id. */
    public void setActionButton(String title, android.graphics.drawable.Drawable icon, int id) {
        BottomBarItem item = new BottomBarItem(id, title, icon);
        BottomBarItem old = findItem(id);
        if (old != null) {
            items.set(items.indexOf(old), item);
        } else {
            items.add(item);
        }
        updateItems();
    }

    public BottomBarItem findItem(int id) {
        for (BottomBarItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public void setItemVisible(int id, boolean visible) {
        BottomBarItem item = findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void setItemEnabled(int id, boolean enabled) {
        BottomBarItem item = findItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /** Shows the visible items as buttons. */
    public void updateItems() {
        removeAllViews();
        int shown = 0;
        for (final BottomBarItem item : items) {
            // Hidden items are skipped without counting, and once the cap is reached the rest are
            // skipped too. With a cap of 3 and items A, hidden B, C, D and E, the row is A, C, D.
            if (!item.visible || shown == normalDisplayCount) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(item.title);
            button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
            button.setGravity(Gravity.CENTER);
            button.setEnabled(item.enabled);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener field is read at tap time, so release or a new listener
                        // also affects buttons already built. The boolean the listener returns is
                        // not used here.
                        listener.onBarAction(item.id);
                    }
                }
            });
            // Zero width with weight 1 splits the bar's width equally among the buttons.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            shown++;
        }
    }

    public void release() {
        clearItems();
        listener = null;
    }
}
