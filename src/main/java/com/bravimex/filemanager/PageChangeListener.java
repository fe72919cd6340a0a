package com.bravimex.filemanager;

import android.support.v4.view.ViewPager;

/**
 * Ends any active action mode when the user switches pages, so a selection made on one page does
 * not carry over to another.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	final FileExplorerTabActivity activity;

	PageChangeListener(FileExplorerTabActivity fileexplorertabactivity) {
		activity = fileexplorertabactivity;
	}

	@Override
	public void onPageSelected(int i) {
		AppLog.d("FileExplorerTabActivity", (new StringBuilder())
				.append("onPageSelected, arg0:").append(i).toString());

		// Null check needed because no action mode exists when nothing is selected.
		if (activity.mActionMode != null)
			activity.mActionMode.finish();
	}

	@Override
	public void onPageScrolled(int i, float f, int j) {
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		AppLog.d("FileExplorerTabActivity", (new StringBuilder())
				.append("onPageScrollStateChanged, arg0:").append(i)
				.toString());
	}
}
