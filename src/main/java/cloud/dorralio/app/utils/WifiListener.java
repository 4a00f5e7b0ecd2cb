/*
 * Broadcast receiver that watches Wi-Fi signal, Wi-Fi state and connectivity changes, disconnects
 * the shared Communicator on each broadcast it gets, and logs the details. registerReceivers must
 * be called first: it registers this object for four actions and, on API 21 and later, adds a
 * network callback that only logs. The refresh hook called after each handled change is empty.
 */
package cloud.dorralio.app.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import unnamed.AppLog;
import unnamed.Communicator;

public class WifiListener extends BroadcastReceiver {

	/**
	 * Set in setupNetworkCallback, so it stays null until registerReceivers has run.
	 */
	ConnectivityManager connectivityManager = null ;

	public void registerReceivers(Context context) {
		IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
		context.registerReceiver(this, intentFilter);
		IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(this, wifiFilter);
		IntentFilter stateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context.registerReceiver(this, stateFilter);
		IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, connectivityFilter);

		setupNetworkCallback(context);

	}

	/**
	 * Lint's new-API warning is suppressed because the SDK check below keeps NetworkRequest and
	 * NetworkCallback off older releases.
	 */
	@SuppressLint("NewApi")
	private void setupNetworkCallback(Context context){

		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		refresh();

		AppLog.d("WIFIDBG", " BUILD VERSION " + Build.VERSION.SDK_INT + "  CMP 21");

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;

		// No transport is added to the builder, so the request is not limited to Wi-Fi.
		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				AppLog.d("WIFIDBG", " onAvailable -- " + network);
			}

			@Override
			public void onLost(Network network) {
				AppLog.d("WIFIDBG", " onLost -- " + network);
			}

			@Override
			public void onLosing(Network network, int maxMsToLive) {
				AppLog.d("WIFIDBG", " onLosing (" + maxMsToLive + ") -- " + network);
			}
		};

		connectivityManager.registerNetworkCallback(builder.build(), networkCallback);

	}


	@Override public void onReceive(Context context, Intent intent) {
		// This runs before the null checks, so even a broadcast with a null context or intent
		// drops the connection.
		if (Communicator.isInitialized())
			Communicator.get().disconnect();	// drop the Communicator on every network change
		
		if (context != null && intent != null) {
			AppLog.d("WIFIDBG", "<> " + intent);

			// Each action is compared on its own; NETWORK_STATE_CHANGED_ACTION has no branch, so
			// it only causes the disconnect and the generic log line above.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				AppLog.d("WIFIDBG", " WIFI RSSI :: " + intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -32));
				refresh();
			}

			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// Both extras fall back to -32 when missing, a value that names no Wi-Fi state.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -32);
				int previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -32);
				AppLog.d("WIFIDBG", " WIFI STATE CHANGED :: " + wifiState + " " + wifiStateName(wifiState));
				AppLog.d("WIFIDBG", " WIFI STATE CHANGED :: " + previousWifiState + " " + wifiStateName(previousWifiState));
				refresh();
			}

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				AppLog.d("WIFIDBG", " WIFI CONNECTIVITY :: " + (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
				refresh();
			}
		}
	}

	/**
	 * Maps a WifiManager state code to its constant name for logging; any other value, such as the
	 * -32 fallback, gives "???".
	 */
	public String wifiStateName(int state) {
		switch(state) {
			case WifiManager.WIFI_STATE_DISABLED : return "WIFI_STATE_DISABLED";
			case WifiManager.WIFI_STATE_DISABLING : return "WIFI_STATE_DISABLING";
			case WifiManager.WIFI_STATE_ENABLING : return "WIFI_STATE_ENABLING";
			case WifiManager.WIFI_STATE_ENABLED : return "WIFI_STATE_ENABLED";
			case WifiManager.WIFI_STATE_UNKNOWN : return "WIFI_STATE_UNKNOWN";
			default : return "???";
		}
	}

	// currently does nothing
	void refresh() {
	}
}
