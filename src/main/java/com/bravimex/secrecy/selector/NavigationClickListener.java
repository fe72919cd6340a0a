/*
 * Opens a path tapped in the navigation strip, first ending any open action mode together with its
 * selection.
 */
package com.bravimex.secrecy.selector;

import com.bravimex.cloudfile.widget.NavigationClickCallback;

class NavigationClickListener implements NavigationClickCallback {

	final FileManagerSelectBase activity;
	
	NavigationClickListener(FileManagerSelectBase a) {
		activity = a;
		
	}
	
	@Override
	public void onPathSelected(String path) {
		activity.finishActionMode();
		activity.currentPath = path;
		activity.loadDirectory(path);
	}

}
