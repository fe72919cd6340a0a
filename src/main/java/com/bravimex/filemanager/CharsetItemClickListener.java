/*
 * Applies the charset picked in the picker dialog. It stores the name in FtpGlobals and then, if
 * Wi-Fi is enabled and external storage is a directory, makes that directory the chroot and
 * restarts the FTP service. It reaches the fragment through owner.owner and finally dismisses and
 * clears the fragment's charsetDialog.
 */
package com.bravimex.filemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import ftp.server.CharsetList;
import ftp.server.FtpGlobals;

import java.io.File;

class CharsetItemClickListener implements AdapterView.OnItemClickListener {
	final CharsetClickListener owner;
    CharsetItemClickListener (CharsetClickListener parent) {
    	this.owner=parent;
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FtpGlobals.setStatus((String) null);
		// The position indexes the same list the adapter was built from, so
		// CharsetList.getCharsets() has to return the names in the same order each time.
		String charsetName = (String) CharsetList.getCharsets().get(position);
		FtpGlobals.setCharset(charsetName);
		// With Wi-Fi off the charset is still stored, but the server is not restarted and the
		// dialog stays open.
		if (FTPServerService.isWifiEnabled()) {
			final File sharedDir = Environment.getExternalStorageDirectory();
			if (sharedDir.isDirectory()) {
				FtpGlobals.setChrootDir(sharedDir);

				final Context context = owner.owner.activity
						.getApplicationContext();
				final Intent server = new Intent(context,
						FTPServerService.class);
				// 修改字符集后重启服务
				if (FTPServerService.isRunning()) {
					context.stopService(server);
				}
				owner.owner.warnIfStorageUnavailable();
				// The service is started again only on mounted storage; otherwise it stays
				// stopped, and warnIfStorageUnavailable has already shown why.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState()))
					context.startService(server);

				if (owner.owner.charsetDialog != null) {
					// A failed dismiss is only logged, and the field is cleared anyway so the next
					// click builds a fresh dialog.
					try {
						owner.owner.charsetDialog.dismiss();
					} catch (Exception e) {
						owner.owner.logger.log(Log.ERROR,
								"mFtpCharSetDialog.dismiss, e:" + e);
					}
					owner.owner.charsetDialog = null;
				}
			}
		}
	}
}
