/*
 * Opens the category of a clicked grid cell, using the position as an index into the fragment's
 * categoryTypes, so position 0 opens Picture. Every category except Favorite also enables the
 * menu, and each selection is logged as a used module.
 */
package com.bravimex.filemanager;

import android.view.View;
import android.widget.AdapterView;

import com.bravimex.filemanager.statistics.AnalyticsTracker;

class CategoryGridItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryFragment fragment;
    CategoryGridItemClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        FileCategory fc = fragment.categoryTypes[pos];
        if (fc != null) {
            fragment.selectCategory(fc);
            if (fc != FileCategory.Favorite)
                fragment.setHasOptionsMenu(true);
            AnalyticsTracker.logUsedModule(fragment.activity, fc.toString());
        }
    }
}
