/*
 * Answers whether the device has a connected active network, and returns false when either the
 * connectivity service or an active network is missing.
 */
package com.symebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {

	/**
	 * True if the active network is connected. Needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean checkInternet(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
