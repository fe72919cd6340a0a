/*
 * Fills recycled file_browser_item rows from a list of entries and draws storage volumes
 * differently from files and folders. getView inflates a row only when none is offered for reuse,
 * then bindItemView sets the visibility and text of the views each kind of entry uses. This is
 * needed because a reused row keeps whatever the previous entry left. The selected state comes
 * from the owning activity's selection manager, and only plain files show a checkbox.
 */
package com.bravimex.secrecy.selector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.StorageItem;

import java.util.List;

public class FileBrowserAdapter extends ArrayAdapter<FileItem> {

    private FileManagerSelectBase activity;
    private LayoutInflater inflater;
    private FileIconLoader iconLoader;

    public FileBrowserAdapter(FileManagerSelectBase activity, int resource, List<FileItem> entries, FileIconLoader iconLoader) {
        super(activity, resource, entries);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.iconLoader = iconLoader;
    }

    /**
     * Storage rows hide the count, the time, the checkbox and the image frame, and show free space
     * and total size joined with "/". File and folder rows hide the storage status. Folders show
     * their child count and no size.
     */
    private void bindItemView(View v, FileItem info) {
        ImageView ivCheckBox = (ImageView) v.findViewById(R.id.file_checkbox);
        // A recycled row may still show a selected file; only files set it again below.
        v.setSelected(false);
        if (info instanceof StorageItem) {
            ivCheckBox.setVisibility(View.GONE);
            StorageItem srItem = (StorageItem) info;
            FileUtils.setText(v, R.id.file_name, srItem.storageName);
            v.findViewById(R.id.file_count).setVisibility(View.GONE);
            v.findViewById(R.id.modified_time).setVisibility(View.GONE);
            v.findViewById(R.id.storage_status).setVisibility(View.VISIBLE);
            FileUtils.setText(v, R.id.free_space, activity.getString(R.string.sd_card_available,
                    FileUtils.formatFileSize(srItem.freeSpace)) + "/"
                    + activity.getString(R.string.sd_card_size, FileUtils.formatFileSize(srItem.totalSpace)));
            v.findViewById(R.id.total_space).setVisibility(View.GONE);
            FileUtils.setText(v, R.id.file_size, "");

            v.findViewById(R.id.file_image_frame).setVisibility(View.GONE);
            ImageView ivFileIcon = (ImageView) v.findViewById(R.id.file_image);
            iconLoader.setIcon(info, ivFileIcon);
            // Reset to full opacity because a reused row may still carry the 0.3 alpha of a hidden
            // file.
            ivFileIcon.setAlpha(1f);
            ivFileIcon.setImageDrawable(srItem.icon);
        } else {
            FileUtils.setText(v, R.id.file_name, info.fileName);
            TextView tvCount = (TextView) v.findViewById(R.id.file_count);
            tvCount.setVisibility(View.VISIBLE);
            // A directory with 5 children shows "(5)"; files get empty text so a reused row loses
            // its old count.
            tvCount.setText(info.isDir ? "(" + info.childCount + ")" : "");
            // A date of zero or less counts as unknown and hides the time view.
            if (info.modifiedDate > 0) {
                FileUtils.setText(v, R.id.modified_time, FileUtils.formatDateString(activity, info.modifiedDate));
                v.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.modified_time).setVisibility(View.GONE);
            }
            v.findViewById(R.id.storage_status).setVisibility(View.GONE);
            FileUtils.setText(v, R.id.file_size, info.isDir ? "" : FileUtils.formatFileSize(info.fileSize));
            ImageView ivFileIcon = (ImageView) v.findViewById(R.id.file_image);
            ImageView ivImageFrame = (ImageView) v.findViewById(R.id.file_image_frame);
            ivFileIcon.setAlpha(info.isHidden ? 0.3f : 1f);
            if (info.isDir) {
                iconLoader.setIcon(info, ivFileIcon);
                ivImageFrame.setVisibility(View.GONE);
                ivFileIcon.setImageResource(R.drawable.folder);
                
                // Folders cannot be selected here, so their checkbox is hidden.
                ivCheckBox.setVisibility(View.GONE);
                
            } else {
                iconLoader.setIcon(info, ivFileIcon, ivImageFrame);
                
                // The item's own flag is refreshed from the selection manager on every bind, so
                // the manager decides and the flag follows it.
                info.selected = activity.getSelectionManager().isSelected(info);
                
                ivCheckBox.setVisibility(View.VISIBLE);
                ivCheckBox.setImageResource(info.selected ? R.drawable.btn_check_on_holo_light
                        : R.drawable.btn_check_off_holo_light);
                ivCheckBox.setTag(info);
                
                // Marks the row itself as selected, matching the checkbox image.
                v.setSelected(info.selected);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.file_browser_item, parent, false);
        }
        FileItem fileItem = getItem(position);
        bindItemView(v, fileItem);

        return v;
    }
}
