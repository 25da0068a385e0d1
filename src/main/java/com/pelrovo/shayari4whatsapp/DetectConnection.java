/*
 * Checks whether any network interface is in the CONNECTED state and, if so, saves that
 * interface's type name in the static NET_TYPE.
 */
package com.pelrovo.shayari4whatsapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection {
	
	private Context context;
	
	/**
	 * Written only when a connected interface is found, so it keeps its last value after the
	 * device goes offline.
	 */
	public static String NET_TYPE = null;

	public DetectConnection(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {
			NetworkInfo[] info = connec.getAllNetworkInfo();
			// Returns at the first CONNECTED entry, so NET_TYPE names that first interface only.
			for (NetworkInfo i : info)
				if (i.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;

					NET_TYPE = i.getTypeName();
					return connected;
				}

		}
		return connected;
	}
}
