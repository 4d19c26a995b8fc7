/*
 * Caches device and app facts: screen size and orientation, density, SDK level, package version,
 * and a channel id and name read from an XML resource; it also runs live network checks. Screen,
 * density and version fields are filled by onConfigurationChanged, so until it has run the screen
 * getters return 0 and getVersionCode returns -1. Channel values are parsed on first request and
 * reused afterwards.
 */
package com.evnotec.util.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseEnvironment {

	public static final int HDPI_480 = 480;
	public static final int HDPI_640 = 640;

	public static final int LDPI_240 = 240;

	public static final String PLATFORM = "android";

	public static final int MDPI_320 = 320;

	private String channelId;

	/**
	 * Set by updateScreenSize and only ever grows. The screen getters use it as a lower bound
	 * through Math.max.
	 */
	private int largestSide;

	private String channelName;

	private int sdkVersion;
	private int pointWidth, pointHeight;

	private boolean screenLandscape;
	private int displayMetricsWidth; 
	private int displayMetricsHeight; 

	private float density;
	private String versionName;
	private Configuration configuration = new Configuration();
	private String basicLogin = null;

	/**
	 * Density is taken from the first onConfigurationChanged call only; later calls keep that
	 * value.
	 */
	private boolean densityInitialized = false;

	/**
	 * -1 means not yet loaded, and onConfigurationChanged queries the package manager while it is
	 * negative. After a failed lookup it stays -1, so the lookup is retried on the next call.
	 */
	private int versionCode = -1;

	/**
	 * Walks the XML once, remembering whether an id or name tag was last opened and storing the
	 * following text into channelId or channelName. Any end tag resets the state, so text outside
	 * those tags is ignored. A parse error ends the walk silently and keeps whatever was read so
	 * far.
	 */
	private void loadChannelInfo(final Context ctx, final int chanelsId) {
		final XmlResourceParser xrp = ctx.getResources().getXml(chanelsId);
		try {
			int event = xrp.getEventType();
			int state = 0;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					final String name = xrp.getName();
					if (name.equalsIgnoreCase("id")) {
						state = 1;
					} else if (name.equalsIgnoreCase("name")) {
						state = 2;
					}
					break;
				case XmlPullParser.END_TAG:
					state = 0;
					break;
				case XmlPullParser.TEXT:
					if (state == 1) {
						channelId = xrp.getText();
					} else if (state == 2) {
						channelName = xrp.getText();
					}
					break;
				}
				event = xrp.next();
			}
		} catch (XmlPullParserException | IOException e) {
			return;
		} finally {
			xrp.close();
		}
	}

	/**
	 * In landscape this returns the larger of largestSide and pointWidth, and in portrait the
	 * plain pointHeight; getAbsScreenWidth is its counterpart. For example, landscape points
	 * 1920x1080 with largestSide 0 give an absolute height of 1920 and width of 1080.
	 */
	public int getAbsScreenHeight() {
		return screenLandscape ? Math.max(largestSide, pointWidth)
				: pointHeight;
	}

	public int getAbsScreenWidth() {
		return screenLandscape ? pointHeight : Math.max(largestSide,
				pointWidth);
	}

	public String getBasicLogin() {
		return basicLogin;
	}

	/**
	 * Parses only while the cached value is null. If the resource has no id tag, it is parsed
	 * again on every call.
	 */
	public String getChannelId(final Context ctx, final int chanelsId) {
		if (channelId == null) {
			loadChannelInfo(ctx, chanelsId);
		}
		return channelId;
	}

	public String getChannelName(final Context ctx, final int chanelsId) {
		if (channelName == null) {
			loadChannelInfo(ctx, chanelsId);
		}
		return channelName;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public float getDensity() {
		return density;
	}

	public int getDisplayMetricsHeight() {
		return displayMetricsHeight;
	}

	public int getDisplayMetricsWidth() {
		return displayMetricsWidth;
	}

	public int getScreenHeight() {
		return screenLandscape ? Math.max(largestSide, pointHeight)
				: pointHeight;
	}

	public int getScreenWidth() {
		return screenLandscape ? pointWidth : Math.max(largestSide,
				pointWidth);
	}

	/**
	 * 0 doubles as "not computed", so a parse failure leaves 0 and the parse is retried on the
	 * next call.
	 */
	public int getSdkVersion() {
		if (sdkVersion == 0) {
			try {
				sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			} catch (NumberFormatException e) {
			}
		}
		return sdkVersion;
	}

	/**
	 * Returns the short side as text: pointHeight in landscape, pointWidth in portrait.
	 */
	public String getSysResolution() {
		if (isScreenLandscape()) {
			return String.valueOf(pointHeight);
		}
		return String.valueOf(pointWidth);
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * True if any network from getAllNetworkInfo is in the CONNECTED state, whatever its type.
	 */
	public boolean isNetworkAvailable(final Context mContext) {
		boolean result = false;
		final ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo[] info = cm.getAllNetworkInfo();

		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public boolean isScreenLandscape() {
		return screenLandscape;
	}

	/**
	 * True only when a connected network of TYPE_WIFI exists; a connected mobile network alone
	 * gives false.
	 */
	public boolean isWifiNetworkType(final Context context) {
		boolean isWifi = false;

		final ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo[] info = connManager.getAllNetworkInfo();

		if ((info != null) && (info.length > 0)) {
			for (final NetworkInfo element : info) {
				if (element.isConnected()) {
					if (element.getType() == ConnectivityManager.TYPE_WIFI) {
						isWifi = true;
						break;
					}
				}
			}
		}

		return isWifi;
	}

	/**
	 * Must run before the size, density and version getters return useful values. It reads the
	 * default display again on each call.
	 */
	public void onConfigurationChanged(
			final Configuration newConfig, final Context context) {
		final Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		final DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		final Point size = new Point();
		display.getSize(size);
		pointWidth = size.x;
		pointHeight = size.y;
		if (!densityInitialized) {
			density = dm.density;
			densityInitialized = true;
		}

		// Equal sides count as landscape. In landscape the DisplayMetrics values are swapped, so a
		// 1920x1080 metric gives displayMetricsWidth 1080 and displayMetricsHeight 1920.
		if (pointHeight > pointWidth) {
			screenLandscape = false;
			displayMetricsWidth = dm.widthPixels;
			displayMetricsHeight = dm.heightPixels;
		} else {
			screenLandscape = true;
			displayMetricsWidth = dm.heightPixels;
			displayMetricsHeight = dm.widthPixels;
		}

		if (versionCode < 0) {
			try {
				final PackageInfo info = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
				versionName = info.versionName;
			} catch (final PackageManager.NameNotFoundException ex) {
				// Fallback name when the package lookup fails; versionCode stays -1 in that case.
				versionName = "1.1.0";
			}
		}

		// Copies the new values into the held Configuration instead of keeping the caller's
		// object.
		configuration.updateFrom(newConfig);
	}

	/**
	 * Keeps the largest size seen; smaller values are ignored. For example, calls with 1280 and
	 * then 800 leave 1280.
	 */
	public void updateScreenSize(final int size, final int otherSize) {
		if (size > largestSide) {
			largestSide = size;
		}
	}

}
