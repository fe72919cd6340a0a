/*
 * Opens the category whose button was clicked, looked up by view id in
 * CategoryFragment.categoryByViewId. Unknown ids are ignored, and every category but Favorite also
 * turns on the fragment's menu.
 */
package com.bravimex.filemanager;

import android.view.View;

class CategoryButtonClickListener implements View.OnClickListener {
    final CategoryFragment fragment;
    CategoryButtonClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        FileCategory fc = CategoryFragment.categoryByViewId.get(view.getId());
        if (fc != null) {
            fragment.selectCategory(fc);
            if (fc != FileCategory.Favorite)
                fragment.setHasOptionsMenu(true);
        }
    }   
}
