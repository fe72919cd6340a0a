/*
 * Once the cache is ready, builds one send intent covering all cached copies and shows a chooser
 * for it.
 */
package com.bravimex.filemanager.usbotg;

import android.content.Context;
import android.content.Intent;

import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.MimeTypes;
import com.bravimex.filemanager.R;

import java.util.ArrayList;

public class SendFileTask extends CacheUsbFileTask {

	public SendFileTask(Context context, ArrayList<FileItem> files,	String cacheDir) {
		super(context, files, cacheDir);
	}
	
	@Override
	public void onCacheReady() {
		Intent sendIntent = null;
        // The first item is only checked for null. No chooser appears when MimeTypes returns null.
        if (cacheFiles.size() > 0) {
			FileItem fileItem = cacheFiles.get(0);
			if (fileItem != null) {
        		sendIntent = MimeTypes.createSendIntent(cacheFiles, context);
	        }
        }
        if (sendIntent != null) {
			Intent  chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.send_file));
			// A failure to start the chooser is printed and otherwise ignored.
			try {
				context.startActivity(chooserIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
}
