/*
 * Opens the charset picker when its view is clicked. It fills a list from CharsetList with a
 * CharsetListAdapter, which marks the current charset, and attaches a CharsetItemClickListener
 * that applies the chosen one. The built dialog is stored in the owning fragment's charsetDialog
 * field, where the item listener, updateUi and onDestroy can dismiss it.
 */
package com.bravimex.filemanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import ftp.server.CharsetList;

class CharsetClickListener implements View.OnClickListener {
	final ServerControlFragment owner;
	CharsetClickListener(final ServerControlFragment parent) {
		this.owner = parent;
	}
	@SuppressLint("InflateParams")
	@Override
	public void onClick(View b) {
		Context context = owner.activity;
		// show Charset dialog
		if (null == owner.charsetDialog || !owner.charsetDialog.isShowing()) {
			// Reached only when no picker is showing, so repeated clicks do not stack dialogs on
			// top of each other.
			View view = LayoutInflater.from(owner.activity).inflate(R.layout.ftp_char_set_view, null);
			ListView charsSetList = (ListView) view.findViewById(R.id.char_set_list);
			CharsetListAdapter listAdapter = new CharsetListAdapter(
					owner, context,
					R.layout.ftp_char_set_list_item, CharsetList.getCharsets());
			charsSetList.setAdapter(listAdapter);
			charsSetList
					.setOnItemClickListener(new CharsetItemClickListener(this));
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.set_charset);
			builder.setView(view);
			// Kept on the fragment rather than locally because the dismissal happens in other
			// classes.
			owner.charsetDialog = builder.create();
			owner.charsetDialog.show();
		}
	}
}
