/*
 * Ends any active action mode when the ViewPager selects a new page, so none stays open after
 * switching pages. Scroll-state changes are only logged, and scroll offsets are ignored.
 */
package com.bravimex.filemanager;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

	final FileExplorerTabActivity activity;

	PageChangeListener(FileExplorerTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		AppLog.debug("FileExplorerTabActivity", "onPageSelected, arg0:" + position);

		if (activity.mActionMode != null)
			activity.mActionMode.finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		AppLog.debug("FileExplorerTabActivity", "onPageScrollStateChanged, arg0:" + state);
	}
}
