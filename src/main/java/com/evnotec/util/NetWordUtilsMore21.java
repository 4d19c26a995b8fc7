/*
 * Builds the NetworkInfo array by listing networks with getAllNetworks and asking getNetworkInfo
 * for each one, the per-network calls from API 21. If those methods are absent at run time, it
 * uses NetWordUtilsLess21 instead.
 */
package com.evnotec.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * SDK大于或等于21（5.0）
 * 
 * @ClassName: NetWordUtilsMore21
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetWordUtilsMore21 {

	public static NetworkInfo[] getAllNetworkInfo(Context context) {
		NetworkInfo[] infos = null;
		try {
			ConnectivityManager connection = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = connection.getAllNetworks();
			// No networks gives null rather than an empty array; callers in NetworkUtils check for
			// null.
			if (networks == null || networks.length == 0) {
				return null;
			} else {
				infos = new NetworkInfo[networks.length];
				for (int i = 0; i < infos.length; i++) {
					// An entry can be null when a network has gone away; callers skip null
					// entries.
					infos[i] = connection.getNetworkInfo(networks[i]);
				}
			}
		} catch (NoSuchMethodError e) {
			infos = NetWordUtilsLess21.getAllNetworkInfo(context);
		}
		return infos;
	}
}
