/*
 * Handles USB attach, detach and custom unmount broadcasts on API 23 and above. An attach starts
 * the DetectRunnable poll, which reads count, context and handler from these package-private
 * fields. A detach or unmount cancels that poll, broadcasts fileexplorer.usbotg.changed for the
 * USB root and deletes the local USB file cache.
 */
package com.bravimex.filemanager.usbotg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.StorageManager;

import java.io.File;

public class USBReceiver extends BroadcastReceiver {
	/**
	 * Bound to the looper of the thread that creates the receiver, and the poll runs there.
	 */
	Handler handler = new Handler();
	int count = 0;
	Context context;
    Runnable detectRunnable = new DetectRunnable(this);
	private void startDetection() {
		count = 0;
		// The first check runs 2 s after attach; DetectRunnable then retries every 1 s. A poll
		// still pending from an earlier attach is dropped, so only one chain runs.
		handler.removeCallbacks(detectRunnable);
		handler.postDelayed(detectRunnable, 2000);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		this.context = context;
		String action = intent.getAction();
		AppLog.debug("USBReceiver", "USBReceiver.onReceive, action:" + action);
		if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
			startDetection();
		} else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action) || "com.tinno.action.ACTION_MEDIA_UNMOUNTED".equals(action)) {
            handler.removeCallbacks(detectRunnable);
			// Falls back to a fixed URI when StorageManager reports no mount path.
			Uri usbRoot = Uri.parse("file:///usb-otg");
			String usbOtgPath = StorageManager.getInstance().getUsbOtgPath();
			if (usbOtgPath != null) {
			    usbRoot = Uri.fromFile(new File(usbOtgPath));
			}
			Intent usbIntent = new Intent("fileexplorer.usbotg.changed", usbRoot);
			this.context.sendBroadcast(usbIntent);
			UsbOtgManager.clearUsbCache();
        }
	}
	
}
