/*
 * Reports whether the device has a connected active network, asking the system's connectivity
 * service anew on every call with the context kept from construction.
 */
package com.dalrino.truelifeearth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private Context contxt;

	public ConnectionDetector(Context context) {
		contxt = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) contxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// A missing active network counts as offline, as does one that is only connecting and
			// not yet connected.
			return info != null && info.isConnected();
		}
		return false;
	}
}
