/*
 * Returns the NetworkInfo of every network through ConnectivityManager.getAllNetworkInfo, the
 * pre-API-21 call that NetworkUtils and NetWordUtilsMore21 fall back on.
 */
package com.evnotec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * SDK版本小于21
 * 
 * @ClassName: NetWordUtilsLess21
 */
public class NetWordUtilsLess21 {

	public static NetworkInfo[] getAllNetworkInfo(Context context) {
		ConnectivityManager connection = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connection.getAllNetworkInfo();
	}
}
