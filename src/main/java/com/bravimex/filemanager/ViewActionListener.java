/*
 * Callback for an action on a view tied to a list entry.
 */
package com.bravimex.filemanager;

import android.view.View;

public interface ViewActionListener {
	public void onAction(View v, ListEntry entry);
}
