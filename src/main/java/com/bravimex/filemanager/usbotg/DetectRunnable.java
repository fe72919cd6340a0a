/*
 * Checks StorageManager for a mounted USB OTG path after an attach and broadcasts a change as soon
 * as one appears; otherwise it reschedules itself on the receiver's handler.
 */
package com.bravimex.filemanager.usbotg;

import android.content.Intent;
import android.net.Uri;

import com.bravimex.filemanager.AppLog;
import com.bravimex.filemanager.StorageManager;

class DetectRunnable implements Runnable {
    final USBReceiver receiver;

    DetectRunnable(USBReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.count ++;
        StorageManager sm = StorageManager.getInstance();
        sm.init(receiver.context);
        AppLog.debug("USBReceiver", "mDetectRunnable, mCount: " + receiver.count + ", usbotgPath:" + sm.getUsbOtgPath());
        if (sm.getUsbOtgPath() != null) {
            Uri usbRoot = Uri.parse("file:///usb-otg/in");
            Intent usbIntent = new Intent("fileexplorer.usbotg.changed", usbRoot);
            receiver.context.sendBroadcast(usbIntent);
        } else if (receiver.count < 10) {
            // Reposts the receiver's own instance, so USBReceiver's removeCallbacks can cancel it.
            receiver.handler.postDelayed(receiver.detectRunnable, 1000);
        }
    }
}
