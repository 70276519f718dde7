package com.selveno.bdlibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state (needs the ACCESS_NETWORK_STATE permission).
 */
public class NetworkUtils {
	/** no usable network */
	public static final int NETWORK_NONE = 0;
	/** connected over Wi-Fi */
	public static final int NETWORK_WIFI = 1;
	/** connected over the mobile or another network */
	public static final int NETWORK_MOBILE = 2;

	/**
	 * Current network: {@link #NETWORK_NONE} (0) when not connected, {@link #NETWORK_WIFI} or
	 * {@link #NETWORK_MOBILE} otherwise.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkState(Context context) {
		// getSystemService can return null; that is read as no network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return NETWORK_NONE;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network can be active while still connecting; only a connected one counts.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		// Every connected type other than Wi-Fi, Ethernet included, is reported as NETWORK_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}
}
