/*
 * Context wrapper that places database files in a .tnmyfs directory under the internal storage
 * path, initialising StorageManager on first use if needed. getDatabasePath creates that directory
 * and an empty file on demand. Both openOrCreateDatabase overrides open whatever file it returns.
 */
package com.bravimex.secrecy.provider;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.bravimex.filemanager.StorageManager;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

	public DatabaseContext(Context base) {
		super(base);
	}

	public boolean hasDatabaseFile(String filePath) {
		StringBuilder buffer = new StringBuilder();
		int version = Build.VERSION.SDK_INT;
		// Below Lollipop no storage prefix is added, so the path begins with the separator.
		if (version >= Build.VERSION_CODES.LOLLIPOP) {
			String path = StorageManager.getInstance().getInternalPath();
			if (path == null) {
				StorageManager.getInstance().init(this);
				path = StorageManager.getInstance().getInternalPath();
			}
			buffer.append(path);
		}
		buffer.append(File.separator).append(".tnmyfs");
		buffer.append(File.separator).append(filePath);
		File file = new File(buffer.toString());
		// An empty file counts as absent, so a file just created by getDatabasePath reports false
		// until data is written to it.
		if (file.exists() && file.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public File getDatabasePath(String name) {
		StringBuilder buffer = new StringBuilder();
		int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.LOLLIPOP) {
			String path = StorageManager.getInstance().getInternalPath();
			if (path == null) {
				StorageManager.getInstance().init(this);
				path = StorageManager.getInstance().getInternalPath();
			}
			buffer.append(path);
		}
		buffer.append(File.separator).append(".tnmyfs");
		String tempPath = buffer.toString() + File.separator + name;
		File temp = new File(buffer.toString());
		if (!temp.exists()) {
			temp.mkdirs();
		}
		// flag is true when the file already existed or was just created. An IOException or a
		// failed creation leaves it false, and the method then returns null.
		boolean flag = false;
		File file = new File(tempPath);
		if (!file.exists()) {
			try {
				flag = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			flag = true;
		}
		if (flag) {
			return file;
		} else {
			return null;
		}
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory) {
		// mode and factory are not passed on. When no file could be resolved, the method returns
		// null instead of opening a database.
		File file = getDatabasePath(name);
		if (file != null) {
			return SQLiteDatabase.openOrCreateDatabase(file, null);
		} else {
			return null;
		}
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode,
			SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		// Same as the overload above; errorHandler is not passed on either.
		File file = getDatabasePath(name);
		if (file != null) {
			return SQLiteDatabase.openOrCreateDatabase(file, null);
		} else {
			return null;
		}
	}

}
