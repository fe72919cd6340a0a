/*
 * Toggles the FTP server from the start/stop button. With Wi-Fi off it opens the Wi-Fi settings.
 * Otherwise it sets external storage as the chroot and either stops a running server or, on
 * mounted storage, starts it and records use of the FTP module. The FtpGlobals status is cleared
 * before either path.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.bravimex.filemanager.statistics.AnalyticsTracker;

import ftp.server.FtpGlobals;

import java.io.File;

class StartStopClickListener implements View.OnClickListener {
	final ServerControlFragment owner;

	StartStopClickListener(ServerControlFragment parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View b) {
		FtpGlobals.setStatus((String) null);
		if (FTPServerService.isWifiEnabled() == false) {// Wi-Fi is off: open the Wi-Fi settings
			Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			owner.startActivity(intent);
		} else {
			// The shared storage directory is the chroot directory. Nothing happens if it is not
			// a directory.
			File sharedDir = Environment.getExternalStorageDirectory();
			// If external storage is not a directory, the click changes nothing beyond the cleared
			// status.
			if (sharedDir.isDirectory()) {
				Context context = owner.activity.getApplicationContext();
				Intent intent = new Intent(context, FTPServerService.class);
				FtpGlobals.setChrootDir(sharedDir);
				if (FTPServerService.isRunning()) {
					context.stopService(intent);
				} else {
					owner.warnIfStorageUnavailable();
					// warnIfStorageUnavailable only shows a toast; this check is what keeps the
					// service from starting on unmounted storage.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						context.startService(intent); // 开启ftp服务
						AnalyticsTracker.logUsedModule(owner.activity, "module_ftp");
					}
				}
			}
		}
	}
}
