/*
 * Forwards taps on the search frame to the fragment's onSearchClicked, which opens search only
 * when an SD card is present; other view ids are ignored.
 */
package com.bravimex.filemanager;

import android.view.View;

class SearchViewClickListener implements View.OnClickListener {
    final CategoryFragment fragment;
    SearchViewClickListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.search_view_frame:
            fragment.onSearchClicked();
            break;
        }
    }
}
