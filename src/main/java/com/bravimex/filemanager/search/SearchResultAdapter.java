/*
 * List adapter for search results that inflates rows from itemLayout, reuses recycled views, and
 * fills each row through FileItemBinder.bindView with the shared icon loader. It keeps its own
 * reference to the list passed to the ArrayAdapter constructor and reads rows from that list by
 * position.
 */
package com.bravimex.filemanager.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileItemBinder;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<FileItem> {
    private LayoutInflater inflater;
    private FileIconLoader iconLoader;
    private int itemLayout;
    private Context context;
    /**
     * getView indexes this list directly rather than calling getItem.
     */
    List<FileItem> items;

    public SearchResultAdapter(
            Context context, int itemLayout,
            List<FileItem> objects,
            FileIconLoader iconLoader) {
        super(context, itemLayout, objects);
        this.inflater = LayoutInflater.from(context);
        this.iconLoader = iconLoader;
        this.context = context;
        this.itemLayout = itemLayout;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled view is reused as is; a new row is inflated with attachToRoot false because
        // the list view attaches it itself.
        if (convertView == null) {
            itemView = inflater.inflate(itemLayout, parent, false);
        }
        FileItem item = items.get(position);

        FileItemBinder.bindView(context, itemView,
                item, iconLoader, null);

        return itemView;
    }
}
