/*
 * Draws each charset name as a row whose radio button is checked when the name equals FtpGlobals'
 * current charset. It keeps its own reference to the list given to ArrayAdapter and reuses
 * recycled rows.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import ftp.server.FtpGlobals;

import java.util.ArrayList;

class CharsetListAdapter extends ArrayAdapter<String> {
	final ServerControlFragment owner;
	private LayoutInflater inflater;

	private ArrayList<String> charsets = null;

	public CharsetListAdapter(ServerControlFragment parent,
			Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
		this.owner = parent;
		inflater = LayoutInflater.from(owner.activity);
		charsets = objects;
	}

	@Override
	public View getView(int index, View row, ViewGroup parent) {
		if (index > charsets.size()) {
			return null;
		}
		// A recycled row keeps its old views; the text is rewritten below for each index.
		if (null == row) {
			row = inflater.inflate(R.layout.ftp_char_set_list_item, parent,
					false);
		}
		TextView tv = (TextView) row.findViewById(R.id.char_set_name);
		RadioButton row_cb = (RadioButton) row
				.findViewById(R.id.char_set_checkbox);
		tv.setText(charsets.get(index));
		String charset = FtpGlobals.getCharset();
		// With no charset set, the radio button keeps the state of the recycled row, or the layout
		// default for a new row.
		if (null != charset) {
			row_cb.setChecked(charset.equals(charsets.get(index)));
		}
		return row;
	}
}
