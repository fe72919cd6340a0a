/*
 * Pager adapter over fragments registered in order through addFragment, each with a title and a
 * numeric page id kept in parallel lists at the same index. Every getter reduces its position
 * modulo the number of fragments, so any non-negative index maps onto a registered page.
 */
package com.bravimex.filemanager.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.bravimex.cloudfile.widget.vpi.ViewPagerIndicatorAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPagerIndicatorAdapter {
    private ArrayList<String> titles = new ArrayList<String>();
    private ArrayList<Integer> pageIds = new ArrayList<Integer>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private int count;
    
    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(int position) {
        // With 3 fragments position 4 gives the fragment at index 1; at least one fragment must be
        // added first, since a count of 0 makes the modulo throw ArithmeticException.
        return fragments.get(position % count);
    }
    
    public void addFragment(Fragment fragment, String title, int pageId) {
        fragments.add(fragment);
        titles.add(title);
        pageIds.add(pageId);
        // Updated after all three lists grow, so the modulo in each getter always indexes entries
        // that exist in every list.
        count = fragments.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemId(int position) {
        // The page id given to addFragment serves as the item id for the wrapped position.
        return pageIds.get(position % count);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position % count);
    }

}
