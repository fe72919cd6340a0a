/*
 * Decides whether a path lies on the USB OTG volume. If it does, it starts an OpenFileTask or
 * SendFileTask that copies files into a shared cache directory before handing them to another app.
 * The static helpers find that directory under external storage and empty it, and CacheUsbFileTask
 * and USBReceiver also call clearUsbCache.
 */
package com.bravimex.filemanager.usbotg;

import android.content.Context;
import android.os.Environment;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class UsbOtgManager {
	private Context context;
	private String volumeName;
	private String volumeLabel;
	private String usbRootPath;
	
	public UsbOtgManager(Context context, String volumeName, String volumeLabel, String usbRootPath) {
		this.context = context;
		this.volumeName = volumeName;
		this.volumeLabel = volumeLabel;
		// The trailing separator makes isUsbPath match only entries inside the root. With root
		// /storage/usb, /storage/usb/a.txt matches, while /storage/usb2/a.txt and /storage/usb
		// itself do not.
		this.usbRootPath = usbRootPath + File.separator;
	}
	
	public static String getUsbCacheDir() {
		String dstPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".CacheUSB";
		File file = new File(dstPath);
		if (!file.exists()) {
			// A failed mkdirs is only logged, and the path is returned regardless.
			if (!file.mkdirs()) {
				AppLog.info("UsbOtgManager", "getUSBOTGCachePath, mkdirs failed.");
			}
		}
		return dstPath;
	}
	
	/**
	 * Deletes the regular files directly inside the cache directory and returns false at the first
	 * one it cannot delete; subdirectories stay. An empty or unlistable directory gives true.
	 */
	public static boolean clearUsbCache() {
		boolean result = false;
		String cachePath = getUsbCacheDir();
		if (cachePath != null) {
		    File file = new File(cachePath);
		    File[] files = file.listFiles();
		    if (files != null) {
			    for (File cacheFile : files) {
				    if (cacheFile.isFile()) {
					    result = cacheFile.delete();
					    if (!result) {
						    return result;
					    }
				    }
			    }
		    }
		    result = true;
		}
		return result;
	}
	
	/**
	 * 判断是否能在usbotg上打开，如果返回true时开启异步任务、cache完成后启动第三方组件打开
	 * @param context
	 * @param path 文件绝对路径
	 * @return 是否能在usbotg上打开
	 */
	public boolean openFile (Context context, String path) {
		if (!isUsbPath(path)) {
			return false;
		}
        ArrayList<FileItem> openFiles = new ArrayList<FileItem>();
        FileItem item = FileUtils.createFileItem(path);
        openFiles.add(item);
		// True means the copy task has started, not that the file was opened.
		new OpenFileTask(context, openFiles, getUsbCacheDir()).execute();
		return true;
	}
	
	/**
	 * @param context
	 * @param files 拷贝前的文件，在usbotg中
	 * @return 是否能在usbotg上发送，能在在拷贝成功后跳转第三方组件发送
	 */
	public boolean sendFiles(Context context, ArrayList<FileItem> files) {
		boolean send = false;
		if (files.size() > 0) {
			FileItem fileItem = files.get(0);
			String path = fileItem.filePath;
			// Only the first file's path is checked. The list is copied, so later changes to the
			// caller's list do not reach the task.
			if (isUsbPath(path)) {
				send = true;
				ArrayList<FileItem> sendFiles = new ArrayList<FileItem>();
				sendFiles.addAll(files);
				new SendFileTask(context, sendFiles, getUsbCacheDir()).execute();
			}
		}
		return send;
	}
	
	/**
	 * 判断是否是能在usbotg上发送的文件
	 * @param path 文件绝对路径
	 * @return 是否是能在usb上打开并发送的文件
	 */
	public boolean isUsbPath(String path) {
		boolean result = false;
		if (path != null) {
			if (path.startsWith(usbRootPath)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 判断是否能在usbotg上打开
	 * @param path 文件绝对路径
	 * @param mimetype 文件类型
	 * @return 是否能在usb上打开
	 */
	public boolean canOpenOnUsb(String path, String mimetype) {
		boolean open = false;
		if (isUsbPath(path)) {
			if (mimetype != null) {
			    // text/plain must match exactly, so text/html gives false; a null type also gives
			    // false.
			    if (mimetype.startsWith("application/") || mimetype.startsWith("image/") 
				|| mimetype.startsWith("video/") || mimetype.startsWith("audio/") || mimetype.equals("text/plain")) {
					open = true;
				}
			}
		}
		return open;
	}
}
