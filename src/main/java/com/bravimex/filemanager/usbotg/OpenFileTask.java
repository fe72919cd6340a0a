/*
 * Opens the first cached copy through MimeTypes once the cache is ready; UsbOtgManager.openFile
 * gives it a one-file list.
 */
package com.bravimex.filemanager.usbotg;

import android.content.Context;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.MimeTypes;

import java.util.ArrayList;

public class OpenFileTask extends CacheUsbFileTask {

	public OpenFileTask(Context context, ArrayList<FileItem> files, String cacheDir) {
		super(context, files, cacheDir);
	}
	
	@Override
	public void onCacheReady() {
        // An empty cache list makes this do nothing.
        if (cacheFiles.size() > 0) {
			FileItem fileItem = cacheFiles.get(0);
			if (fileItem != null) {
				AppLog.info("CacheUsbFileTask", "Open file, path:" + fileItem.filePath);
        		MimeTypes.openFile(context, fileItem.filePath, true);
	        }
        }
	}
}
