/*
 * Copies chosen USB files into a local cache directory in the background and hands the copies to a
 * subclass. onPreExecute shows a blocking dialog, and prepareCache first calls checkCacheFiles,
 * which reuses the cache if every file matches by MD5 and otherwise wipes it. onPostExecute shows
 * an error or calls onCacheReady. The outcome passes between threads in result: 0 copied, 1
 * reused, 2 cache directory not made or cleared, 3 copy failed, 4 too little space.
 */
package com.bravimex.filemanager.usbotg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;
import com.bravimex.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class CacheUsbFileTask extends AsyncTask<Void, Void, Boolean> {
	protected Context context;
	protected ArrayList<FileItem> sourceFiles;
	protected ArrayList<FileItem> cacheFiles;
	protected String cacheDir;
	protected int result = 0;
	
	private ProgressDialog progressDialog = null;

	public CacheUsbFileTask(Context context, ArrayList<FileItem> files, String cacheDir) {
		this.context = context;
		this.sourceFiles = files;
		this.cacheDir = cacheDir;
		cacheFiles = new ArrayList<FileItem>();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return prepareCache(params);
	}

	@Override
	protected void  onPostExecute(Boolean result) {
		showCacheResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.usbotg_cache_copy_file));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
    }
	
	/**
	 * 拷贝文件到缓存，拷贝成功的文件放在cacheFiles中
	 * @param params
	 * @return 成功为true，失败为false
	 */
	protected Boolean prepareCache(Void... params) {
        result = 0;
		checkCacheFiles();
		AppLog.info("CacheUsbFileTask", "doInBackground, mCacheFileList.size:" + cacheFiles.size() + ", mResult:" + result);
		// Only a fresh cache is filled here; a reused cache (1) or a failure from checkCacheFiles
		// (2 or 4) skips the copy loop.
		if (result == 0) {
		    int i;
			for (i = 0; i < sourceFiles.size(); i++) {
				FileItem fileItem = sourceFiles.get(i);
				String srcPath = fileItem.filePath;
			    String cachePath = FileUtils.copyToCache(srcPath, cacheDir);
			    if (cachePath != null) {
				    FileItem cacheFileItem = FileUtils.createFileItem(cachePath);
			        cacheFiles.add(cacheFileItem);
			    } else {
			    	// A failed copy does not stop the loop, so the remaining files are still
			    	// copied, but the task ends as failed.
			    	result = 3;
			    }
			}
		}
		// After copying, any count mismatch, or an empty source list, counts as a copy failure; an
		// earlier failure (2 or 4) keeps its own code.
		if (result == 0 && (sourceFiles.size() != cacheFiles.size() || cacheFiles.size() == 0)) {
			result = 3;
		}
		return (result == 0 || result == 1);
	}
	
	/**
	 * 缓存好文件后调用
	 */
	public abstract void onCacheReady();
	
	/**
	 * 拷贝结果显示
	 * @param result 成功为true，失败为false
	 */
	protected void showCacheResult(Boolean result) {
		// This runs on the UI thread. The Boolean argument is not read; the choice below is made
		// from the result field, and any exception from dismiss is swallowed so the outcome is
		// still shown.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
        AppLog.info("CacheUsbFileTask", "onPostExecute, mCacheFileList.size:" + cacheFiles.size() + ", mResult:" + this.result);
		if (this.result == 2 || this.result == 3) {
        	new AlertDialog.Builder(context)
		    .setMessage(R.string.usbotg_cache_file_fail)
			.setPositiveButton(R.string.confirm, null)
			.create().show();
        } else if (this.result == 4) {
        	new AlertDialog.Builder(context)
    	    .setMessage(R.string.insufficient_memory)
    		.setPositiveButton(R.string.confirm, null)
    		.create().show();
        } else if (this.result == 0 || this.result == 1) {
        	onCacheReady();
        }
	}
	
	/**
	 * Sets result to 1 when every source already has a cached copy with the same MD5, and keeps
	 * those copies in cacheFiles; otherwise it empties cacheFiles and the directory for a full
	 * copy. The walk stops at the first missing or differing copy. For example, with three sources
	 * where the third is not cached, two match, 2 != 3, so all three are copied again.
	 */
	public void checkCacheFiles() {
	    long releaseSize = 0;
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				result = 2;
				return;
			}
		}
		// The size total covers every source, since a miss copies them all.
		for (FileItem fileItem : sourceFiles) {
			releaseSize += new File(fileItem.filePath).length();
		}
		for (FileItem fileItem : sourceFiles) {
			String cachePath = cacheDir + File.separator + fileItem.fileName;
			File cacheFile = new File(cachePath);
			if (!cacheFile.exists()) {
				break;
			}
			String cacheMd5 = computeFileMD5(cachePath);
			String md5 = computeFileMD5(fileItem.filePath);
			// A null source MD5, which comes from a source file that could not be opened, counts
			// as a match.
			if (md5 == null || md5.equals(cacheMd5)) {
			    cacheFiles.add(FileUtils.createFileItem(cachePath));
			} else {
				break;
			}
		}
		if (cacheFiles.size() == 0 || cacheFiles.size() != sourceFiles.size()) {
		    cacheFiles.clear();
			if (!UsbOtgManager.clearUsbCache()) {
				result = 2;
				return;
			}
		} else {
			result = 1;
		}
		// Space is checked only when copying is needed, and equal sizes also count as too little:
		// 500 bytes to copy with 500 free gives 4.
		if (releaseSize >= dir.getFreeSpace() && result != 1) {
			result = 4;
		}
	}
	
	/**
	 * Returns the lowercase hex MD5 of the file, read in 2048-byte blocks, or null when the file
	 * cannot be opened.
	 */
	public static String computeFileMD5(String filePath) { 
		String fileMD5 = null;
		try {
			long startTime = System.currentTimeMillis();
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bs = new byte[2048];
			int length = 0; 
			FileInputStream fis = new FileInputStream(filePath);
			if (md5 == null) {
				fis.close();
				return fileMD5;
			}
			try {
				while ((length = fis.read(bs)) != -1) { 
					md5.update(bs, 0, length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
			byte[] bytes = md5.digest();
			if (bytes == null) {
				return fileMD5;
			}
			StringBuilder stringBuffer = new StringBuilder();
			String temp = null;
			for (int i = 0; i < bytes.length; i++) {
				temp = Integer.toHexString(bytes[i] & 0xFF);
				if (temp == null || stringBuffer == null) {
					return fileMD5;
				}
				// Pads single-digit bytes, so 0x0A becomes 0a and the string always has 32
				// characters.
				if (temp.length() == 1) {
					stringBuffer.append("0");
				}
				stringBuffer.append(temp);
			}
			AppLog.info("CacheUsbFileTask", "getFileMD5, filePath:" + filePath + ", dur:" + (System.currentTimeMillis() - startTime));
			fileMD5 = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) { 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} 
        return fileMD5;
    }
}
