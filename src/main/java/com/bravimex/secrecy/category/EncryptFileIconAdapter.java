/*
 * Extends the general icon loader so encrypted items get thumbnails from the provider, while every
 * other item keeps the inherited behaviour. For an EncryptFileItem it first shows the extension
 * icon, except in list-icon mode. It then asks EncryptFileIconLoader for a thumbnail keyed by the
 * row id, but only for images, videos and APKs. pause, resume and release are passed on to that
 * loader.
 */
package com.bravimex.secrecy.category;

import android.content.Context;
import android.provider.MediaStore.Files;
import android.view.View;
import android.widget.ImageView;

import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;

public class EncryptFileIconAdapter extends FileIconLoader {
    private Context context;
    private EncryptFileIconLoader iconLoader;
    private boolean listIconMode;

    public EncryptFileIconAdapter(Context context) {
        super(context);
        this.context = context;
        iconLoader = new EncryptFileIconLoader(this.context);
    }

    @Override
    public void release() {
        super.release();
        if (iconLoader != null) {
            iconLoader.release();
            // Nulled so that later pause and resume calls do nothing.
            iconLoader = null;
        }
    }

    @Override
    public void setIcon(FileItem fileItem, ImageView iconView, ImageView badgeView) {
        if (!(fileItem instanceof EncryptFileItem)) {
            super.setIcon(fileItem, iconView, badgeView);
            return;
        }

        // Cancels any earlier pending request for this recycled view, so a thumbnail queued for
        // its old item cannot land in it.
        iconLoader.cancelLoad(iconView);

        long id = fileItem.dbId;
        String extension = FileUtils.getExtension(fileItem.filePath);
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }

        // In list-icon mode the extension icon is not set.
        if (!listIconMode) {
            iconView.setImageResource(getFileIcon(extension));
        }

        EncryptFileItem encryptFileItem = (EncryptFileItem) fileItem;
        if (encryptFileItem.mediaType == Files.FileColumns.MEDIA_TYPE_IMAGE || encryptFileItem.mediaType == Files.FileColumns.MEDIA_TYPE_VIDEO
                || "application/vnd.android.package-archive".equals(encryptFileItem.mimeType)) {
            iconLoader.loadIcon(iconView, id);
        }
    }

    public void setListIconMode(boolean asListIcon) {
        listIconMode = asListIcon;
    }

    @Override
    public void resume() {
        if (iconLoader != null) {
            iconLoader.resume();
        }
    }

    /**
     * Separate from setListIconMode. This switches the inner loader to 96-pixel thumbnails and a
     * smaller cache.
     */
    public void setAsListIcon(boolean asListIcon) {
        iconLoader.setAsListIcon(asListIcon);
    }

    @Override
    public void pause() {
        if (iconLoader != null) {
            iconLoader.pause();
        }
    }
}
