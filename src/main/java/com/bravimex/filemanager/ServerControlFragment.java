/*
 * Keeps the FTP screen in step with Wi-Fi and service state through one refresh method. updateUi
 * is called by UpdateHandler (registered with UiUpdater), by WifiStateReceiver (registered in
 * onResume) and by the lifecycle methods; it reads the current state and sets each widget from it.
 * The package-private activity, logger and charsetDialog fields are shared with the listener
 * classes, which reach them through their owner reference.
 */
package com.bravimex.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ftp.server.FtpGlobals;
import ftp.server.FtpLog;
import ftp.server.UiUpdater;

import java.net.InetAddress;

/**
 * Shows the FTP server's Wi-Fi state, address and charset, and starts or stops the server.
 * It leaves the back key to the activity.
 */
public class ServerControlFragment extends Fragment implements BackPressHandler {

	/**
	 * Set in onCreateView; the listener classes use it as their context, so they depend on
	 * onCreateView having run first.
	 */
	Activity activity;
	protected FtpLog logger = new FtpLog(getClass().getName());
	/**
	 * The open charset picker, or null. CharsetClickListener creates it, and the item listener or
	 * updateUi clears it after dismissing.
	 */
	AlertDialog charsetDialog;
	private View rootView;

	private TextView ipAddressText;
	private TextView instructionText;
	private TextView instructionPreText;
	private TextView charsetText;
	private View startStopButton;
	private View centerGap;

	/**
	 * Registered with UiUpdater in onCreateView, onStart and onResume, and unregistered in onStop,
	 * onPause and onDestroy; its messages reach updateUi.
	 */
	public Handler handler = new UpdateHandler(this);
	View.OnClickListener startStopListener = new StartStopClickListener(this);
	/**
	 * Registered in onResume and unregistered in onPause, so Wi-Fi broadcasts refresh the UI only
	 * while the fragment is resumed.
	 */
	BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);
	private View.OnClickListener charsetClickListener = new CharsetClickListener(this);

	/**
	 * Called when the fragment view is first created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.server_control_activity, container,false);

		// Set only once; later fragments reuse the context FtpGlobals already holds.
		if (FtpGlobals.getContext() == null) {
			// The FTP module needs the application context before it is used
			Context context = activity.getApplicationContext();
			if (context == null) {
				throw new NullPointerException("Null context!?!?!?"); //$NON-NLS-1$
			}
			FtpGlobals.setContext(context);
		}

		ipAddressText = (TextView) rootView.findViewById(R.id.ip_address);
		instructionText = (TextView) rootView.findViewById(R.id.instruction);
		instructionPreText = (TextView) rootView
				.findViewById(R.id.instruction_pre);
		startStopButton = rootView.findViewById(R.id.start_stop_button);
		centerGap = rootView.findViewById(R.id.centergap);
		startStopButton.setOnClickListener(startStopListener);
		charsetText = (TextView) rootView.findViewById(R.id.ftp_charset);
		charsetText.setOnClickListener(charsetClickListener);
		// With charset support off, the selector is hidden here and updateUi keeps it GONE.
		if (!FileManagerConfig.isFtpHasCharset()) {
			charsetText.setVisibility(View.GONE);
		}
		// Runs before the handler is registered, so the first layout already shows the current
		// state.
		updateUi();

		UiUpdater.registerClient(handler);

		rootView.findViewById(R.id.wifi_state_image).setOnClickListener(new WifiSettingsClickListener(this)); 
		return rootView;
	}

	private void setTextOf(int controlId, String text) {
		TextView view = (TextView) rootView.findViewById(controlId);
		view.setText(text);
	}

	/**
	 * Only warns with a long centered toast. Callers check the mounted state again before they
	 * call startService.
	 */
	final void warnIfStorageUnavailable() {
		String storageState = Environment.getExternalStorageState();
		if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
			logger.warn("Warning due to storage state " + storageState); //$NON-NLS-1$

			Toast toast = Toast.makeText(activity, R.string.storage_warning, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Rebuilds the screen from the current state alone, so it can be called any number of times.
	 * It can also stop the service, either when Wi-Fi is off or when a running server has no Wi-Fi
	 * address.
	 */
	public void updateUi() {
		logger.log(Log.DEBUG, "Updating UI", true); //$NON-NLS-1$
		if (!isAdded()) {
			// Nothing to update while the fragment is not attached
			return;
		}
		Context context = activity.getApplicationContext();

		/*
		 * Fetch the current WiFi state using the WifiManager and process
		 * accordingly
		 */
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Without a WifiManager nothing is updated and the previous UI stays.
		if (wifiManager == null) {
			return;
		}

		wifiManager.getWifiState();

		WifiInfo conn = wifiManager.getConnectionInfo();
		String connHint = null;
		if (conn != null) {
			connHint = conn.getSSID();
		}

		boolean wifiEnabled = FTPServerService.isWifiEnabled();
		// Shows the SSID when Wi-Fi is enabled; if there is no connection info, connHint stays
		// null.
		setTextOf(R.id.wifi_state, wifiEnabled ? connHint
				: getString(R.string.no_wifi_hint));
		ImageView imageView = (ImageView) rootView
				.findViewById(R.id.wifi_state_image);
		imageView.setImageResource(wifiEnabled ? R.drawable.wifi_state4
				: R.drawable.wifi_state0);

		boolean running = FTPServerService.isRunning();
		if (running) {
			logger.log(Log.DEBUG, "updateUi: server is running", true);
			// Server is running -- grab the InetAddress for the WiFi connection
			InetAddress address = FTPServerService.getWifiIp();
			if (address != null) {
				// Server is running and an address is associated with the
				// WiFi connection -- Update the UI for a running server
				String port2 = ":" + FTPServerService.getPort();
				ipAddressText.setText("ftp://" + address.getHostAddress()
						+ (FTPServerService.getPort() == 21 ? "" : port2));
				charsetText.setText(getString(R.string.current_charset) + FtpGlobals.getCharset());
			} else {
				// There's an issue with the InetAddress -- Stop the server
				context.stopService(new Intent(context, FTPServerService.class));
				ipAddressText.setText("");

			}
		} else {
			// FTP server is not running: close a charset dialog that is still open
			if (charsetDialog != null && charsetDialog.isShowing()) {
				try {
					charsetDialog.dismiss();
				} catch (Exception e) {
					logger.log(Log.VERBOSE, "mFtpCharSetDialog.dismiss, e:" + e, true);
				}
				charsetDialog = null;
			}
		}
		// Multi-window mode exists from API 24; on older versions the gap keeps its layout
		// visibility.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
			if(this.getActivity().isInMultiWindowMode()){//Multi-window mode
				centerGap.setVisibility(View.GONE);
			}else{
				centerGap.setVisibility(View.VISIBLE);
			}
		}
		// Apply all state-dependent UI changes here
		startStopButton.setEnabled(true);
		TextView startStopTextView = (TextView) rootView
				.findViewById(R.id.start_stop_button_text);
		if (wifiEnabled) {
			// Wifi is enabled
			startStopTextView.setText(running ? R.string.stop_server
					: R.string.start_server);
			startStopTextView.setCompoundDrawablesWithIntrinsicBounds(
					running ? R.drawable.disconnect : R.drawable.connect, 0, 0,
					0);
			startStopTextView.setTextColor(running ? getResources().getColor(
					R.color.remote_disconnect_text) : getResources().getColor(
					R.color.remote_connect_text));

		} else {
			// Wifi is not enabled

			if (FTPServerService.isRunning()) {
				// Losing Wi-Fi stops a running server as soon as the UI is refreshed.
				context.stopService(new Intent(context,
						FTPServerService.class));
			}
			startStopTextView.setText(R.string.no_wifi);
			startStopTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
			startStopTextView.setTextColor(getResources().getColor(
					R.color.remote_connect_text));
		}
		// Before the server starts, only the pre-instruction text shows; once it is running, the
		// address and instruction replace it.
		ipAddressText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
		instructionText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
		instructionPreText.setVisibility(running ? View.INVISIBLE
				: View.VISIBLE);
		// The charset line needs both the config switch and a running server; with the switch off
		// it is GONE, so it takes no space.
		if (FileManagerConfig.isFtpHasCharset()) {
			charsetText.setVisibility(running ? View.VISIBLE : View.INVISIBLE);
		} else {
			charsetText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Registered again because onStop unregistered the handler; the updateUi call below then
		// catches changes missed while stopped.
		UiUpdater.registerClient(handler);

		updateUi();
	}

	@Override
	public void onStop() {
		super.onStop();

		UiUpdater.unregisterClient(handler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UiUpdater.unregisterClient(handler);
		UiUpdater.notifyClients();

		if (charsetDialog != null) {
			// Dismissed so the dialog does not outlive the fragment.
			charsetDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		UiUpdater.unregisterClient(handler);
		logger.log(Log.DEBUG, "Unregistered for wifi updates"); //$NON-NLS-1$
		// Pairs with registerReceiver in onResume.
		activity.unregisterReceiver(this.wifiReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		UiUpdater.registerClient(handler);
		updateUi();
		logger.log(Log.DEBUG, "Registered for wifi updates"); //$NON-NLS-1$
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Both Wi-Fi state changes and general connectivity changes reach WifiStateReceiver, which
		// calls updateUi.
		activity.registerReceiver(this.wifiReceiver, filter);
	}
}
