/*
 * Maps bottom-bar action 1 to the final step: returning the chosen folder in folder mode, or
 * encrypting the selection otherwise. Any other id is reported as unhandled.
 */
package com.bravimex.secrecy.selector;

import com.bravimex.cloudfile.widget.BottomActionBarListener;

class MenuItemListener implements BottomActionBarListener {

	final FileManagerSelectFile activity;

	MenuItemListener(FileManagerSelectFile a) {
		activity = a;
	}

	@Override
	public boolean onBarAction(int itemId) {
		boolean handled = true;
		switch (itemId) {
		case 1:
            if (activity.selectType == SelectType.SelectFolder) {
                activity.returnSelectedFile();
            } else {
                activity.encryptSelectedFiles();
            }
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

}
