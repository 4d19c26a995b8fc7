/*
 * Answers connectivity questions: whether any network is connected, whether it is Wi-Fi or mobile,
 * the radio subtype code and name, and which carrier access point is in use. Methods that scan
 * every network use getAllNetworkInfos, which picks the API 21 or older helper by SDK version; the
 * rest read the active network through getActiveNetworkInfo. Lookup failures are caught and turned
 * into a fixed per-method default rather than thrown. NetworkType and ApnType hold the codes and
 * names these methods return and compare against.
 */
package com.evnotec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * 获取当前网络类型的工具类
 */
public final class NetworkUtils {

	/**
	 * 网络状态
	 */
	public static enum NetWorkState {
		stateNotConnect, // 网络不可用
		stateWIFI, // WIFI网络
		stateMobile; // 手机网络
	}

	private NetworkUtils() {
	}

	/**
	 * 获取默认的网络连接信息
	 * 
	 * @param context
	 * @return
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo netInfo = null;
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no service, or any exception, the result is null, and callers treat null as "no
			// active network".
			if (conn != null) {
				netInfo = conn.getActiveNetworkInfo();
			}
		} catch (Exception e) {
		}
		return netInfo;
	}

	/**
	 * 获取所有的网络连接信息
	 */
	private static NetworkInfo[] getAllNetworkInfos(Context context) {
		// Compares against LOLLIPOP (API 21): newer devices query networks one by one, older ones
		// use the single legacy call.
		if (PhoneInfoUtils.getTelephoneSDKVersionInt() >= Build.VERSION_CODES.LOLLIPOP) {
			return NetWordUtilsMore21.getAllNetworkInfo(context);
		} else {
			return NetWordUtilsLess21.getAllNetworkInfo(context);
		}
	}

	/**
	 * 判断是否开启飞行模式
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isAirPlaneModeOn(final Context context) {

		boolean returnValue = false;

		try {
			// Only the stored value 1 counts as on; a missing setting throws
			// SettingNotFoundException, which is caught and gives false.
			int state = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON);
			if (state == 1) {
				returnValue = true;
			}
		} catch (Exception e) {
		}
		return returnValue;
	}

	/**
	 * <p>
	 * 获取APN类型
	 * </p>
	 * 
	 * @param context
	 *            应用上下文
	 * @param detailType
	 *            是否获取详细网络类型(即联通的uninet等)
	 * @return 接入点类型名称 见 {@link ApnType}
	 */
	public static String getApnType(Context context, boolean detailType) {

		// Any connected Wi-Fi wins first. Otherwise the active network's extra info is matched
		// against carrier names in a fixed order. When the type can't be determined, detailType
		// true gives "unknown" and false gives "wifi".
		String apnType = ApnType.UNKNOW;

		try {
			NetworkInfo[] allNetworkInfo = NetworkUtils
					.getAllNetworkInfos(context);
			if (null != allNetworkInfo && allNetworkInfo.length > 0) {
				for (NetworkInfo networkInfo : allNetworkInfo) {
					if (networkInfo == null || !networkInfo.isConnected()) {
						continue;
					}
					// WIFI网络
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// detailType has no effect in this case.
						return ApnType.WIFI;
					}
				}
			}

			// 活动网络
			NetworkInfo netInfo = NetworkUtils.getActiveNetworkInfo(context);
			if (null == netInfo) {
				return (detailType ? ApnType.UNKNOW : ApnType.WIFI);
			}

			if (!netInfo.isAvailable()) {
				return (detailType ? ApnType.UNKNOW : ApnType.WIFI);
			}

			// 当前网络的附加信息
			String apn = netInfo.getExtraInfo();
			if (null == apn) {
				return (detailType ? ApnType.UNKNOW : ApnType.WIFI);
			}

			// A fixed locale keeps the lowercasing the same on every device; ApnType values are
			// lowercase, so contains can match "CTNET" as "ctnet".
			apn = apn.toLowerCase(Locale.CHINA);
			// 电信
			if (apn.contains(ApnType.CTNET)) {
				apnType = ApnType.CTNET;
			} else if (apn.contains(ApnType.CTWAP)) {
				apnType = ApnType.CTWAP;
			}
			// 中国移动
			else if (apn.contains(ApnType.CMNET)) {
				apnType = ApnType.CMNET;
			} else if (apn.contains(ApnType.CMWAP)) {
				apnType = ApnType.CMWAP;
			}
			// 中国联通
			else if (apn.contains("3gnet")) {
				// Example: "3GNET" becomes "3gnet" and maps to "g3net" with detailType, or
				// "uninet" without it; this check must stay ahead of the uninet test.
				apnType = (detailType ? ApnType.G3NET : ApnType.UNINET);
			} else if (apn.contains("3gwap")) {
				apnType = (detailType ? ApnType.G3WAP : ApnType.UNIWAP);
			} else if (apn.contains(ApnType.UNINET)) {
				apnType = ApnType.UNINET;
			} else if (apn.contains(ApnType.UNIWAP)) {
				apnType = ApnType.UNIWAP;
			} else {
				apnType = (detailType ? ApnType.UNKNOW : ApnType.WIFI);
			}

		} catch (Exception ex) {
			// Any exception gives "wifi", whatever detailType is.
			apnType = ApnType.WIFI;
		}
		return apnType;
	}

	/**
	 * <p>
	 * 获取当前网络名称
	 * </p>
	 * 
	 * @param context
	 *            应用上下文
	 * @return 网络类型名称,例如：WIFI等等
	 */
	public static String getNetSubName(Context context) {
		String netType = ApnType.UNKNOW;
		NetworkInfo netInfo = getActiveNetworkInfo(context);
		if (null == netInfo) {
			return netType;
		}

		// Wi-Fi is "wifi"; any other type returns the platform subtype name, for example "LTE".
		if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else {
			netType = netInfo.getSubtypeName();
		}
		return netType;
	}

	/**
	 * <p>
	 * 获取当前网络类型
	 * </p>
	 * 
	 * @param context
	 *            应用上下文
	 * @return 网络类型，例如：EGDE、CDMA等等，见{@link NetworkType}
	 */
	public static int getNetSubType(Context context) {

		NetworkInfo netInfo = NetworkUtils.getActiveNetworkInfo(context);
		if (null == netInfo) {
			return NetworkType.NETWORK_TYPE_UNKNOWN;
		}

		// Wi-Fi maps to -1, outside the 0 to 15 subtype codes, so callers can tell it apart from
		// any mobile subtype.
		if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.NETWORK_TYPE_WIFI;
		} else {
			return netInfo.getSubtype();
		}

	}

	/**
	 * 获得网络状态
	 * 
	 * @param context
	 * @return 网络状态，见 {@link NetWorkState}
	 */
	public static NetWorkState getNetworkState(Context context) {
		NetWorkState netWorkState = NetWorkState.stateNotConnect;
		try {
			NetworkInfo[] allNetworkInfo = NetworkUtils
					.getAllNetworkInfos(context);
			if (null != allNetworkInfo && allNetworkInfo.length > 0) {
				// A Wi-Fi connection returns at once; other connected types set stateMobile, but
				// the scan goes on in case Wi-Fi appears later. Example: [mobile connected, Wi-Fi
				// connected] gives stateWIFI.
				for (NetworkInfo networkInfo : allNetworkInfo) {
					if (networkInfo == null || !networkInfo.isConnected()) {
						continue;
					}
					// WIFI网络
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return NetWorkState.stateWIFI;
					}
					// 其他已连接网络视为手机数据流量
					else {
						netWorkState = NetWorkState.stateMobile;
					}
				}
			}
		} catch (Exception e) {
		}
		return netWorkState;
	}

	/**
	 * 网络类型：
	 */
	public static class NetworkType {
		/**
		 * Codes 1 to 15 share their values with TelephonyManager's NETWORK_TYPE_* constants of the
		 * same names, so getNetSubType's raw result compares directly.
		 */
		public static final int NETWORK_TYPE_WIFI = -1; // wifi网络
		public static final int NETWORK_TYPE_UNKNOWN = 0; // 未知网络
		public static final int NETWORK_TYPE_GPRS = 1; // 2G网络
		public static final int NETWORK_TYPE_EDGE = 2; // 2G网络
		public static final int NETWORK_TYPE_UMTS = 3; // 3G网络
		public static final int NETWORK_TYPE_CDMA = 4; // 电信的2g
		public static final int NETWORK_TYPE_EVDO_0 = 5; // 电信的3g
		public static final int NETWORK_TYPE_EVDO_A = 6; // 电信的3g
		public static final int NETWORK_TYPE_1xRTT = 7; // 电信
		public static final int NETWORK_TYPE_HSDPA = 8; // 联通的3g
		public static final int NETWORK_TYPE_HSUPA = 9; // 联通的3g
		public static final int NETWORK_TYPE_HSPA = 10; // 联通的3g
		public static final int NETWORK_TYPE_IDEN = 11; // iDEN网络
		public static final int NETWORK_TYPE_EVDO_B = 12; // 电信的3g
		public static final int NETWORK_TYPE_LTE = 13; // LTE
		public static final int NETWORK_TYPE_EHRPD = 14; // LTE过渡
		public static final int NETWORK_TYPE_HSPAP = 15; // HSPA+

		/**
		 * 获取指定类型的名称
		 * 
		 * @param type
		 *            类型
		 * @return String 类型名称
		 */
		public static String getNetworkType(int type) {
			String typeName = "UNKNOWN";
			// Codes with no case, such as 16 or above, keep the "UNKNOWN" default.
			switch (type) {
			case NETWORK_TYPE_GPRS:
				typeName = "GPRS";
				break;
			case NETWORK_TYPE_EDGE:
				typeName = "EDGE";
				break;
			case NETWORK_TYPE_UMTS:
				typeName = "UMTS";
				break;
			case NETWORK_TYPE_HSDPA:
				typeName = "HSDPA";
				break;
			case NETWORK_TYPE_HSUPA:
				typeName = "HSUPA";
				break;
			case NETWORK_TYPE_HSPA:
				typeName = "HSPA";
				break;
			case NETWORK_TYPE_CDMA:
				typeName = "CDMA";
				break;
			case NETWORK_TYPE_EVDO_0:
				typeName = "EVDO_0";
				break;
			case NETWORK_TYPE_EVDO_A:
				typeName = "EVDO_A";
				break;
			case NETWORK_TYPE_1xRTT:
				typeName = "1xRTT";
				break;
			case NETWORK_TYPE_IDEN:
				typeName = "IDEN";
				break;
			case NETWORK_TYPE_EVDO_B:
				typeName = "EVDO_B";
				break;
			case NETWORK_TYPE_LTE:
				typeName = "LTE";
				break;
			case NETWORK_TYPE_EHRPD:
				typeName = "EHRPD";
				break;
			case NETWORK_TYPE_HSPAP:
				typeName = "HSPAP";
				break;
			case NETWORK_TYPE_WIFI:
				typeName = "WIFI";
				break;
			case NETWORK_TYPE_UNKNOWN:
				typeName = "UNKNOWN";
				break;
			}

			return typeName;
		}

		public static boolean isFastNetwork(int type) {
			boolean flag = false;
			// Unlisted codes stay false. Examples: 13 (LTE) gives true, 4 (CDMA) gives false, 14
			// (EHRPD) gives false.
			switch (type) {
			case NETWORK_TYPE_GPRS:
				flag = false;
				break;
			case NETWORK_TYPE_EDGE:
				flag = false;
				break;
			case NETWORK_TYPE_UMTS:
				flag = true;
				break;
			case NETWORK_TYPE_HSDPA:
				flag = true;
				break;
			case NETWORK_TYPE_HSUPA:
				flag = true;
				break;
			case NETWORK_TYPE_HSPA:
				flag = true;
				break;
			case NETWORK_TYPE_CDMA:
				flag = false;
				break;
			case NETWORK_TYPE_EVDO_0:
				flag = true;
				break;
			case NETWORK_TYPE_EVDO_A:
				flag = true;
				break;
			case NETWORK_TYPE_1xRTT:
				flag = false;
				break;
			case NETWORK_TYPE_IDEN:
				flag = false;
				break;
			case NETWORK_TYPE_EVDO_B:
				flag = true;
				break;
			case NETWORK_TYPE_LTE:
				flag = true;
				break;
			case NETWORK_TYPE_EHRPD:
				flag = false;
				break;
			case NETWORK_TYPE_HSPAP:
				flag = true;
				break;
			case NETWORK_TYPE_WIFI:
				flag = true;
				break;
			case NETWORK_TYPE_UNKNOWN:
				flag = false;
				break;
			}

			return flag;
		}

	}

	/**
	 * 接入点类型
	 */
	public static class ApnType {
		/**
		 * Lowercase because getApnType matches them with contains against lowercased text.
		 */
		public static final String WIFI = "wifi";
		public static final String CTNET = "ctnet";
		public static final String CTWAP = "ctwap";
		public static final String CMNET = "cmnet";
		public static final String CMWAP = "cmwap";
		public static final String G3NET = "g3net";
		public static final String G3WAP = "g3wap";
		public static final String UNINET = "uninet";
		public static final String UNIWAP = "uniwap";
		public static final String UNKNOW = "unknown";

		/**
		 * A substring test, so "ctwap", "cmwap", "uniwap" and "g3wap" all count, and null gives
		 * false.
		 */
		public static boolean isWap(String apn) {
			if (null == apn) {
				return false;
			}
			return apn.contains("wap");
		}

	}

	/**
	 * <p>
	 * 当前网络是否可用
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @return true：可用状态
	 */
	public static boolean isNetworkAvailable(Context context) {

		try {

			NetworkInfo[] allNetworkInfo = NetworkUtils
					.getAllNetworkInfos(context);
			if (null != allNetworkInfo) {
				// Returns true at the first non-null entry in CONNECTED state; a null array or no
				// connected entry gives false.
				for (int i = 0; i < allNetworkInfo.length; i++) {
					if (allNetworkInfo[i] == null) {
						continue;
					}

					NetworkInfo.State state = allNetworkInfo[i].getState();
					try {
						if (state == NetworkInfo.State.CONNECTED) {
							return true;
						}
					} catch (final NoSuchFieldError e) {
						if (state != null
								&& "CONNECTED".equalsIgnoreCase(state.name())) {
							return true;
						}
					}

				}
			}
		} catch (Exception ex) {
			// A failure while querying reports the network as available.
			return true;
		}

		return false;
	}

	/**
	 * <p>
	 * 判断是否是手机网络类型
	 * </p>
	 * 
	 * @param type
	 *            网络类型
	 * @return true：是手机网络
	 */
	public static boolean isMobileNetwork(int type) {
		// GPRS/EDGE/HSUPA/LTE
		return type == NetworkType.NETWORK_TYPE_GPRS
				|| type == NetworkType.NETWORK_TYPE_EDGE
				|| type == NetworkType.NETWORK_TYPE_HSUPA
				|| type == NetworkType.NETWORK_TYPE_LTE;
	}

	/**
	 * <p>
	 * 判断网络类型，是否是联通网络
	 * </p>
	 * 
	 * @param type
	 *            网络类型
	 * @return true：联通网络
	 */
	public static boolean isUnicomeNetwork(int type) {

		// Only codes 3, 8 and 10 count; HSUPA (9) and HSPAP (15) give false.
		return type == NetworkType.NETWORK_TYPE_UMTS
				|| type == NetworkType.NETWORK_TYPE_HSDPA
				|| type == NetworkType.NETWORK_TYPE_HSPA;

	}

	public static boolean isUnicomeNetwork(Context context) {
		// Wi-Fi (-1) and no active network (0) both give false.
		return isUnicomeNetwork(getNetSubType(context));

	}

	public static boolean isUnicomeNetwork(String apnType) {

		// Exact, case-sensitive match against the names getApnType returns.
		return ApnType.UNINET.equals(apnType)
				|| ApnType.UNIWAP.equals(apnType)
				|| ApnType.G3NET.equals(apnType)
				|| ApnType.G3WAP.equals(apnType);
	}

	/**
	 * wifi网络
	 * 
	 * @param context
	 * @return true:在连接可用的wifi
	 */
	public static boolean isWifiNetworkType(Context context) {
		boolean flag = false;
		try {
			NetworkInfo[] allNetworkInfo = NetworkUtils
					.getAllNetworkInfos(context);
			// Same scan as getNetworkState; any exception gives false.
			if (null != allNetworkInfo && allNetworkInfo.length > 0) {
				for (NetworkInfo networkInfo : allNetworkInfo) {
					if (networkInfo == null || !networkInfo.isConnected()) {
						continue;
					}
					// WIFI网络
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 数据网络
	 * 
	 * @param context
	 * @return true:正在使用数据网络
	 */
	public static boolean isDataNetWorkType(Context context) {
		// Example: only mobile connected gives true, and mobile plus Wi-Fi gives false. A query
		// failure with no Wi-Fi found still gives true, because isNetworkAvailable reports
		// failures as available.
		return isNetworkAvailable(context) && !isWifiNetworkType(context);
	}
}
