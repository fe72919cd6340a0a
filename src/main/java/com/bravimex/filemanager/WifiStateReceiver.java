/*
 * Refreshes the owning fragment's UI on each Wi-Fi state or connectivity broadcast. The fragment
 * registers it in onResume and unregisters it in onPause.
 */
package com.bravimex.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class WifiStateReceiver extends BroadcastReceiver {
	final ServerControlFragment owner;

	WifiStateReceiver(ServerControlFragment parent) {
		super();
		this.owner = parent;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		owner.logger.log(Log.DEBUG, "Wifi status broadcast received"); //$NON-NLS-1$
		owner.updateUi();
	}
}
