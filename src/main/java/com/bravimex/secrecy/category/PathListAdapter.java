/*
 * Renders the decrypt dialog's destination options, each a string resource id, as text rows. Row 0
 * is the default path: when the dialog marks it unavailable, it is greyed out and made clickable,
 * so the row consumes the tap and ListView does not report it as an item click. Other rows keep
 * the normal colour.
 */
package com.bravimex.secrecy.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.R;

class PathListAdapter extends ArrayAdapter<Integer> {
    final DecryptDialog dialog;
    private LayoutInflater inflater;

    public PathListAdapter(DecryptDialog dialog, Context context, int viewId) {
        super(context, viewId, dialog.pathOptionLabels);
        this.dialog = dialog;
        this.inflater = dialog.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.decrypt_select_path_item, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.select_path_item_text);
        textView.setText(this.dialog.hostActivity.getString(this.dialog.pathOptionLabels.get(position)));
        AppLog.info("DecryptDialog", "getView, clickable:" + view.isClickable());
        // Enabled rows are made non-clickable so ListView's item click reaches
        // DialogItemClickListener.
        if (position != 0 || this.dialog.defaultPathEnabled) {
            view.setClickable(false);
            textView.setTextColor(this.dialog.hostActivity.getResources().getColor(R.color.file_list_text_color));
        } else {
            view.setClickable(true);
            textView.setTextColor(this.dialog.hostActivity.getResources().getColor(R.color.disable_text_color));
        }
        return view;
    }
}
