/*
 * Opens the system Wi-Fi settings screen, started from the owning fragment; ServerControlFragment
 * attaches it to the Wi-Fi state image.
 */
package com.bravimex.filemanager;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
	final ServerControlFragment owner;

	WifiSettingsClickListener(ServerControlFragment parent) {
		this.owner = parent;
	}

	@Override
	public void onClick(View v) {
		 Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
         owner.startActivity(intent);
	}
}
