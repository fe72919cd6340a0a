package com.bravimex.filemanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The category grid of the half-screen layouts.
 */
public class CategoryGridView extends GridView {
    /**
     * Inflation constructor; only the XML-attributes form is provided.
     */
    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
