package com.bravimex.filemanager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Puts a file's type icon on list rows. Subclasses that load thumbnails in the background stop,
 * go on and end that work through pause, resume and release.
 */
public class FileIconLoader {
    protected final Context context;
    private final CategoryTitleHelper categories;

    public FileIconLoader(Context context) {
        this.context = context;
        this.categories = new CategoryTitleHelper(context);
    }

    /** For rows whose caller sets the image itself: nothing of this handler's is pending. */
    public void setIcon(FileItem item, ImageView icon) {
    }

    public void setIcon(FileItem item, ImageView icon, ImageView frame) {
        if (frame != null) {
            frame.setVisibility(View.GONE);
        }
        // Folders get the folder icon and files the icon of their extension's category. The frame
        // is hidden for these plain icons.
        icon.setImageResource(item.isDir ? R.drawable.folder : getFileIcon(FileUtils.getExtension(item.filePath)));
    }

    /** The icon of the category that the extension belongs to. */
    protected int getFileIcon(String ext) {
        // The category lookup takes the extension with its dot; a name without an extension gives
        // just ".".
        return categories.getCategoryIcon(CategoryTitleHelper.getCategory("." + ext));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }
}
