/*
 * Supplies the decrypt destination options for EncryptCategoryActivity: whether the default path
 * is usable, decrypting there, or opening a folder picker whose result returns with request code
 * 2.
 */
package com.bravimex.secrecy.category;

import android.content.Intent;

import com.bravimex.filemanager.StorageManager;
import com.bravimex.secrecy.selector.FileManagerSelectFile;

import java.util.Iterator;

class EncryptPathCallback implements PathSelectCallback {
    final EncryptCategoryActivity activity;

    EncryptPathCallback(EncryptCategoryActivity activity) {
        this.activity = activity;
    }

    /**
     * With no external storage path, the default is unavailable as soon as any listed item is on
     * the SD card; with one present, it is always available.
     */
    @Override
    public boolean isAvailable() {
        if(StorageManager.getInstance().getExternalPath() == null) {
            Iterator<EncryptFileItem> iterator = this.activity.fileItems.iterator();

            while(iterator.hasNext()) {
                EncryptFileItem item = iterator.next();
                if(item != null && item.isSdcardFile) {
                    return false;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onConfirm() {
        this.activity.doDecrypt(null);
    }

    @Override
    public void selectFolder() {
        Intent intent = new Intent(activity, FileManagerSelectFile.class);
        intent.setType("files/SelectFolder");
        this.activity.startActivityForResult(intent, 2);
    }
}
