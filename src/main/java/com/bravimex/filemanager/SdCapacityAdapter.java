/*
 * Shows CategoryFragment.storageInfos directly. Count, items and rows are read from that list on
 * each call, so the adapter must be notified after the list changes, as LoadStorageInfosTask does.
 * Rows reuse the file list's file_browser_item layout, filled with the volume's name, space and
 * icon.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The storage list of the category home: each mounted volume with its free and total space.
 */
class SdCapacityAdapter extends BaseAdapter {
    final CategoryFragment fragment;
    private final LayoutInflater inflater;

    SdCapacityAdapter(CategoryFragment fragment, Context context) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return fragment.storageInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.storageInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.file_browser_item, parent, false);
        StorageItem storage = fragment.storageInfos.get(position);
        Context context = view.getContext();
        FileUtils.setText(view, R.id.file_name, storage.storageName);
        // The line reads as the available string, a slash, then the size string, each built with a
        // size formatted by FileUtils.formatFileSize.
        FileUtils.setText(view, R.id.free_space, context.getString(R.string.sd_card_available,
                FileUtils.formatFileSize(storage.freeSpace)) + "/"
                + context.getString(R.string.sd_card_size, FileUtils.formatFileSize(storage.totalSpace)));
        ((ImageView) view.findViewById(R.id.file_image)).setImageDrawable(storage.icon);
        // The layout is shared with file lists, so the checkbox is hidden on every bind, including
        // for recycled rows.
        view.findViewById(R.id.file_checkbox).setVisibility(View.GONE);
        return view;
    }
}
