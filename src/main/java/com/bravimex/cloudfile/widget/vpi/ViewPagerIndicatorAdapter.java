package com.bravimex.cloudfile.widget.vpi;

/**
 * A pager adapter whose pages have ids for the page indicator.
 */
public interface ViewPagerIndicatorAdapter {
    /**
     * The id of the page at the given position, for the indicator.
     */
    int getItemId(int position);
}
