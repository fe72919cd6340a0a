/*
 * FileListAdapter.bindView calls this for each row it shows and passes its cached item, so the
 * check state set on that item is what appears here.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills a file_browser_item row: name, folder count, date, size and icon, and the check box
 * while the browser given is selecting.
 */
public class FileItemBinder {
    public static void bindView(Context context, View view, FileItem item, FileIconLoader iconLoader,
            FileBrowser browser) {
        FileUtils.setText(view, R.id.file_name, item.fileName);
        ((TextView) view.findViewById(R.id.file_count)).setText(item.isDir ? "(" + item.childCount + ")" : "");
        FileUtils.setText(view, R.id.modified_time,
                item.modifiedDate > 0 ? FileUtils.formatDateString(context, item.modifiedDate) : "");
        FileUtils.setText(view, R.id.file_size, item.isDir ? "" : FileUtils.formatFileSize(item.fileSize));
        view.findViewById(R.id.storage_status).setVisibility(View.GONE);
        ImageView icon = (ImageView) view.findViewById(R.id.file_image);
        // Hidden files get a faded icon at 30% opacity.
        icon.setAlpha(item.isHidden ? 0.3f : 1f);
        iconLoader.setIcon(item, icon, (ImageView) view.findViewById(R.id.file_image_frame));
        ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
        // A null browser hides the check box, and so does any browser that is not selecting.
        if (browser != null && browser.isSelecting()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }
}
