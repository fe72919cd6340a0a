/*
 * Deletes files in the encrypted-files directory that no database record points to. doInBackground
 * calls cleanOrphans, which queries each record's encrypt_path. Only when the directory holds more
 * than twice as many files as records does deleteOrphans run: it removes each non-"_crypt" file
 * whose path is not recorded, plus its "_crypt" companion. A running encrypt task, checked before
 * the scan and at every step, ends the work early.
 */
package com.bravimex.secrecy.task;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.provider.EncryptFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CleanFilesTask extends BaseCryptTask {
	
	private final String tag = "CleanFilesTask";
	// query fields
	protected String[] projection =  {
			"_data",
			"encrypt_path"
	};
	
	public CleanFilesTask(Context context, TaskCallback callback) {
		super(context, callback);
	}
	
	protected Integer cleanOrphans(Object...param) {

		String filePath = EncryptTool.getEncryptFilesDir();
		if (filePath == null) {
			AppLog.error(tag, tag + "  EncryptFilePath is null.");
			return null;
		}
		// The cursor is queried before the running-task check, so that early return must close it.
		Cursor searchcursor = queryEncryptRecords();
		// skip cleaning while an encrypt task is running
		if (FileManagerApplication.getInstance().getEncryptTask() != null) {
			if (searchcursor != null) {
				searchcursor.close();
			}
			return null;
		}
		if (searchcursor == null) {
			AppLog.error(tag, tag + "  cursor is null.");
		} else {
			int count = searchcursor.getCount();
			AppLog.debug(tag, tag + "  cursor.getCount()：" + searchcursor.getCount());
			File EncryptFolder = new File(filePath);
			File[] files = EncryptFolder.listFiles();
			// listFiles() returns null if the folder is not a readable directory.
			if (files != null) {
				int fileNumber = files.length;
				AppLog.debug(tag, tag + "  encryptFilePath.listFiles().length：" + fileNumber);
				// each record has the encrypted file and its "_crypt" companion
				if (fileNumber > 2*count) {
					AppLog.debug(tag, tag + "  have detected that the encrypt path exit files which are not in encrypt database.");
					deleteOrphans(searchcursor, files);
				}
			}
		}
		AppLog.debug(tag, tag + "  finished.");
		if (searchcursor != null) {
			searchcursor.close();
		}
		// Always null, so onPostExecute reports a null result.
		return null;
	}
	
	private Cursor queryEncryptRecords() {
		boolean shouldQuery = true;
		Uri fileContentUri = EncryptFileProvider.filesUri();
		// With no files URI no query is made and null is returned.
		if (fileContentUri == null) {
			shouldQuery = false;
			AppLog.error(tag, tag + "  invalid uri.");
		}
		Cursor encryptCursor = null;
		if (shouldQuery) {
			encryptCursor = context.getContentResolver().query(fileContentUri, projection, null, null, null);
		}
		return encryptCursor;
	}
	

	private void deleteOrphans(Cursor cursor, File[] files) {
		
		int encryptPathColumn = -1;
		Map<String, Integer> encryptPathMap = new HashMap<String, Integer>();
		Boolean deleteResult = false;
		ArrayList<String> orphanList = new ArrayList<String>();
		
		encryptPathColumn = cursor.getColumnIndex("encrypt_path");
		while (cursor.moveToNext()) {
			if (FileManagerApplication.getInstance().getEncryptTask() != null) {
				return;
			}			
			// The map works as a set of recorded paths: only the key matters. Lookups compare
			// File.getPath() by exact string, so recorded paths must use the same form.
			encryptPathMap.put(cursor.getString(encryptPathColumn), 0);
		}
		
		for (File file : files) {	
			if (FileManagerApplication.getInstance().getEncryptTask() != null) {
				return;
			}				
			// Companion files are never judged alone; they are deleted together with their main
			// file.
			if (file.getName().endsWith("_crypt")) {				
				continue;
			}
			if (encryptPathMap.get(file.getPath()) != null) {	
				continue;
			}
			// Delete results are only logged, and a failed delete does not stop the loop.
			deleteResult = file.delete();
			File file0 = new File(file.getPath() + "_crypt");				
			Boolean deleteResult0 = file0.delete();				
			AppLog.debug(tag, file.getName() + "   delete result :" + deleteResult +"\n" + file0.getName() + "   delete result :" + deleteResult0);
		}

	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return cleanOrphans(params);
	}

}
