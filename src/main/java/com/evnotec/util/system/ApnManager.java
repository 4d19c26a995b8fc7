/*
 * Reads, validates, inserts and selects mobile access-point records through the telephony carriers
 * content provider, using SIM details captured once at construction. checkAndSetDefaultAPN drives
 * the main path: findApnId scans carrier rows in order, turning each into an APNEntity with
 * entityFromCursor and testing it with checkAPNisTrue. If none matches, insertApn writes a new
 * row; otherwise setPreferredApn makes the match preferred. getDefaultAPN reads the preferred
 * record, falling back to buildApnFromNetwork when access is refused, and getAPNType,
 * getAllAPNType and isWapApn classify that record. A SecurityException from the provider is caught
 * and surfaces as -1, null or false.
 */
package com.evnotec.util.system;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.evnotec.util.log.Logging;

public class ApnManager {
	private Context context;
	/**
	 * Table of all access-point rows; it is scanned, inserted into and deleted from by name.
	 */
	private static final Uri CARRIERS_URI = Uri
			.parse("content://telephony/carriers");
	/**
	 * Single-row view of the preferred record. getDefaultAPN reads it, and setPreferredApn updates
	 * it through its apn_id column.
	 */
	private static final Uri PREFER_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * These four SIM values are set only in the constructors, so a SIM change after construction
	 * is not seen by this instance.
	 */
	private SimType simType;
	private String mccNumber;
	private String mncNumber;
	private String simOperator;

	public ApnManager(final Context context) {
		this.context = context;
		// Builds its own SimInfoManager; the second constructor lets a caller pass one it already
		// has.
		final SimInfoManager simInfoManager = new SimInfoManager(context);
		simType = simInfoManager.getSimType();
		mccNumber = simInfoManager.getMCCNumber();
		mncNumber = simInfoManager.getMNCNumber();
		simOperator = simInfoManager.getSimOperator();
	}

	public ApnManager(final Context context,
			final SimInfoManager simInfoManager) {
		this.context = context;
		simType = simInfoManager.getSimType();
		mccNumber = simInfoManager.getMCCNumber();
		mncNumber = simInfoManager.getMNCNumber();
		simOperator = simInfoManager.getSimOperator();
	}

	/**
	 * Inserts a record for the SIM kind and returns its new _id. It returns -1 when the insert
	 * gives no row URI, when the re-query gives no cursor, or when a SecurityException is thrown.
	 * The values written are the ones checkAPNisTrue accepts for the same type: the proxy and port
	 * 80 for WAP, user and password for CHINA_TELECOM, and the SIM's mcc and mnc.
	 */
	private int insertApn(final APNType type) {
		int id = -1;
		try {
			ContentValues values = new ContentValues();
			switch (type) {
			case WAP:
				if (simType == SimType.CHINA_UNICOM) {
					// WAP(联通) 中国联通
					values.put("name", "uniwap");
					values.put("apn", "uniwap");
					values.put("proxy", "10.0.0.172");
				} else if (simType == SimType.CHINA_TELECOM) {
					// WAP(电信)
					values.put("name", "ctwap");
					values.put("apn", "ctwap");
					values.put("proxy", "10.0.0.200");
					values.put("user", "ctwap@mycdma.cn");
					values.put("password", "vnet.mobi");
				} else {
					// WAP(移动)
					values.put("name", "cmwap");
					values.put("apn", "cmwap");
					values.put("proxy", "10.0.0.172");
				}
				// Shared by all three WAP branches. The NET branch sets no proxy, which makes
				// isWapApn treat that row as NET.
				values.put("port", "80");

				break;
			default:
				if (simType == SimType.CHINA_UNICOM) {
					// 中国联通
					values.put("name", "uninet");
					values.put("apn", "uninet");
				} else if (simType == SimType.CHINA_TELECOM) {
					// 中国电信
					values.put("name", "ctnet");
					values.put("apn", "ctnet");
					values.put("user", "ctnet@mycdma.cn");
					values.put("password", "vnet.mobi");
				} else {
					// 移动cmnet
					values.put("name", "cmnet");
					values.put("apn", "cmnet");
				}
				break;
			}
			// Fields common to both types. mcc and mnc come from the SIM, so checkAPNisTrue's
			// mcc/mnc comparison matches this row.
			values.put("mmsc", "");
			values.put("type", "default");
			values.put("mcc", mccNumber);
			values.put("mnc", mncNumber);
			values.put("numeric", simOperator);
			Uri newRow = context.getContentResolver().insert(CARRIERS_URI,
					values);
			// Re-reads the inserted row by its returned URI to learn its _id. A null URI skips the
			// query and leaves id at -1.
			Cursor c = newRow == null ? null : context.getContentResolver().query(newRow, null, null,
					null, null);
			if (c != null) {
				c.moveToFirst();
				id = c.getInt(c.getColumnIndex("_id"));
				c.close();
			}
		} catch (final SecurityException e) {
			if (Logging.isDebugLogging()) {
				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * 是否net类型的APN
	 */
	private boolean isNetApn(final APNEntity apn) {
		return !isWapApn(apn);
	}

	/**
	 * NET simply means not WAP. CHINA_TELECOM additionally needs both user and password non-empty,
	 * while other SIM kinds accept any non-WAP record. For example, apn "ctnet" with an empty
	 * password is rejected only when simType is CHINA_TELECOM.
	 */
	private boolean isValidNetApn(final APNEntity apn) {
		if (!isNetApn(apn)) {
			return false;
		}
		return simType != SimType.CHINA_TELECOM
				|| (!TextUtils.isEmpty(apn.getUser()) && !TextUtils
						.isEmpty(apn.getPassword()));
	}

	private boolean isValidWapApn(final APNEntity apn) {
		if (!isWapApn(apn)) {
			return false;
		}
		final String proxy = apn.getProxy();
		final String port = apn.getPort();
		switch (simType) {
		case CHINA_MOBILE:
			if (!TextUtils.isEmpty(proxy)) {
				if (!"10.0.0.172".equals(proxy)
						&& !"010.000.000.172".equals(proxy)) {
					return false;
				}
				if (!"80".equals(port)) {
					return false;
				}
			}
			break;
		case CHINA_TELECOM:
			if (!TextUtils.isEmpty(proxy)) {
				if (!"10.0.0.200".equals(proxy)
						&& !"010.000.000.200".equals(proxy)) {
					return false;
				}
				if (!"80".equals(port)) {
					return false;
				}
			}
			if (TextUtils.isEmpty(apn.getUser())
					|| TextUtils.isEmpty(apn.getPassword())) {
				return false;
			}
			break;
		case CHINA_UNICOM:
			if (!TextUtils.isEmpty(proxy)) {
				if (!"10.0.0.172".equals(proxy)
						&& !"010.000.000.172".equals(proxy)) {
					return false;
				}
				if (!"80".equals(port)) {
					return false;
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Matches only records whose apn text equals "wifi", which is the value buildApnFromNetwork
	 * sets for a Wi-Fi connection.
	 */
	private boolean isWifiApn(final APNEntity apn) {
		return apn != null
				&& ApnAccessorType.wifi.toString().equals(apn.getApn());
	}

	/**
	 * Accepts a record only when its mcc and mnc equal the SIM's and it is valid for the requested
	 * type. With a null type it accepts any valid NET or WAP record. mccNumber and mncNumber are
	 * dereferenced here, so this assumes they are non-null.
	 */
	public boolean checkAPNisTrue(final APNEntity apn, final APNType type) {
		if (apn == null) {
			Logging.e("ApnManager", "checkAPNisTrue false,apn is null");
			return false;
		}
		if (!mccNumber.equals(apn.getMcc()) || !mncNumber.equals(apn.getMnc())) {
			Logging.w("ApnManager",
					"checkAPNisTrue false, apn.mcc or apn.mnc is wrong");
			return false;
		}
		if (APNType.WAP == type && !isValidWapApn(apn)) {
			return false;
		}
		if (APNType.NET == type && !isValidNetApn(apn)) {
			return false;
		}
		// Reached only after the type check has passed, so for WAP or NET this is always true. It
		// decides the outcome only when type is null.
		return (isValidNetApn(apn) || isValidWapApn(apn));
	}

	/**
	 * 默认设置APN
	 * 
	 * @param apnType
	 */
	public boolean checkAndSetDefaultAPN(final APNType apnType) {
		// NULL and UNKNOWN SIM kinds return false before any provider access.
		if (simType == SimType.NULL) {
			Logging.e("ApnManager",
					"checkAndSetDefaultAPN error,_simType is null");
			return false;
		}

		if (simType == SimType.UNKNOWN) {
			Logging.e("ApnManager",
					"checkAndSetDefaultAPN error,_simType is Unknown");
			return false;
		}
		boolean result = true;
		final int apnId = findApnId(apnType);
		if (apnId == -1) {
			result = insertApn(apnType) != -1;
		} else if (getDefaultAPN() == null
				|| apnId != getDefaultAPN().getId()) {
			// The preference is switched only when nothing is preferred or a different id is. The
			// result reflects only the insert: when a match exists, true is returned whatever
			// setPreferredApn does, and a freshly inserted row is not made preferred in this call.
			setPreferredApn(apnId);
		}
		return result;
	}

	/**
	 * Deletes every carrier row whose name equals the argument. A SecurityException is caught, so
	 * the caller gets no signal of failure.
	 */
	public void deleteAPN(final String name) {
		try {
			context.getContentResolver().delete(CARRIERS_URI, "name=?",
					new String[] { name });
		} catch (final SecurityException e) {
			if (Logging.isDebugLogging()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Classifies the preferred record by SIM kind. For the three named kinds it picks WAP or NET
	 * with isWapApn, NULL always gives wifi, and any other kind gives wifi when the apn is "wifi"
	 * and cmnet otherwise. A null record counts as NET. For example, CHINA_TELECOM with apn
	 * "ctwap" and a proxy set gives ctwap.
	 */
	public ApnAccessorType getAPNType() {
		ApnAccessorType type;
		final APNEntity defaultAPN = getDefaultAPN();
		switch (simType) {
		case CHINA_MOBILE:
			type = isWapApn(defaultAPN) ? ApnAccessorType.cmwap
					: ApnAccessorType.cmnet;
			break;
		case NULL:
			type = ApnAccessorType.wifi;
			break;
		default:
			if (isWifiApn(defaultAPN)) {
				type = ApnAccessorType.wifi;
				break;
			}
			type = ApnAccessorType.cmnet;
			break;
		case CHINA_TELECOM:
			type = isWapApn(defaultAPN) ? ApnAccessorType.ctwap
					: ApnAccessorType.ctnet;
			break;
		case CHINA_UNICOM:
			type = isWapApn(defaultAPN) ? ApnAccessorType.uniwap
					: ApnAccessorType.uninet;
			break;

		}
		return type;
	}

	/**
	 * Same as getAPNType, except that other SIM kinds fall back to g3net. For CHINA_UNICOM, an apn
	 * containing "3g" turns uniwap or uninet into g3wap or g3net; for example, apn "3gwap" with a
	 * proxy gives g3wap.
	 */
	public ApnAccessorType getAllAPNType() {
		ApnAccessorType type;
		final APNEntity defaultAPN = getDefaultAPN();
		switch (simType) {
		case CHINA_MOBILE:
			type = isWapApn(defaultAPN) ? ApnAccessorType.cmwap
					: ApnAccessorType.cmnet;
			break;
		case NULL:
			type = ApnAccessorType.wifi;
			break;
		default:
			if (isWifiApn(defaultAPN)) {
				type = ApnAccessorType.wifi;
				break;
			}
			type = ApnAccessorType.g3net;
			break;
		case CHINA_TELECOM:
			type = isWapApn(defaultAPN) ? ApnAccessorType.ctwap
					: ApnAccessorType.ctnet;
			break;
		case CHINA_UNICOM:
			if (isWapApn(defaultAPN)) {
				if (isG3Apn(defaultAPN)) {
					type = ApnAccessorType.g3wap;
				} else {
					type = ApnAccessorType.uniwap;
				}
			} else {
				if (isG3Apn(defaultAPN)) {
					type = ApnAccessorType.g3net;
				} else {
					type = ApnAccessorType.uninet;
				}
			}
			break;

		}
		return type;
	}

	/**
	 * Returns the first preferred row, or null when the provider returns no cursor or no rows.
	 * Only on a SecurityException does it build a record from the active network, and that
	 * record's id stays -1.
	 */
	public APNEntity getDefaultAPN() {
		APNEntity ret = null;
		Cursor c;
		try {
			c = context.getContentResolver().query(PREFER_APN_URI, null, null,
					null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					ret = entityFromCursor(c);
				}
				c.close();
			}
		} catch (final SecurityException e) {
			if (Logging.isDebugLogging()) {
				e.printStackTrace();
			}
			ret = buildApnFromNetwork();
		}
		return ret;
	}

	/**
	 * Case-insensitive substring test, so names such as "3gwap" and "3GNET" both count.
	 */
	public boolean isG3Apn(final APNEntity apn) {
		if (apn == null) {
			return false;
		}
		final String apnName = apn.getApn();
		return apnName != null && apnName.toLowerCase().contains("3g");
	}

	/**
	 * 通过apn.proxy判断是不是wap类型
	 * 
	 * @return 结果
	 */
	public boolean isWapApn() {
		// True only when a preferred record exists, the SIM kind is one of the three named
		// constants, and the record passes isWapApn(APNEntity). Every other SIM kind returns
		// false, even for a WAP record.
		final APNEntity defaultAPN = getDefaultAPN();
		if (defaultAPN != null) {
			switch (simType) {
			case CHINA_MOBILE:
				if (isWapApn(defaultAPN)) {
					return true;
				}
				break;
			case CHINA_TELECOM:
				if (isWapApn(defaultAPN)) {
					return true;
				}
				break;
			case CHINA_UNICOM:
				if (isWapApn(defaultAPN)) {
					return true;
				}
				break;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the _id of the first row, in provider order, that checkAPNisTrue accepts for the
	 * type. It returns -1 when no row matches, no cursor is returned, or access is refused.
	 */
	private int findApnId(final APNType type) {
		Cursor c;
		try {
			c = context.getContentResolver().query(CARRIERS_URI, null, null,
					null, null);
			if (c != null) {
				final int count = c.getCount();
				c.moveToFirst();
				APNEntity apn;
				for (int i = 0; i < count; i++) {
					apn = entityFromCursor(c);
					if (checkAPNisTrue(apn, type)) {
						final int id = c.getInt(c.getColumnIndex("_id"));
						c.close();
						return id;
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (final SecurityException e) {
			if (Logging.isDebugLogging()) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * A record counts as WAP when it has a non-empty proxy and its apn contains "wap" in any case.
	 * Anything else, including null, counts as NET through isNetApn.
	 */
	public boolean isWapApn(final APNEntity apn) {
		if (apn == null) {
			return false;
		}
		final String proxy = apn.getProxy();
		final String apnName = apn.getApn();
		return !TextUtils.isEmpty(proxy) && apnName != null
				&& apnName.toLowerCase().contains("wap");
	}

	/**
	 * Builds a record from the active connection: apn "wifi" for a Wi-Fi link, otherwise the
	 * network's extra info plus the system default proxy host and port, normalized by fixApnType.
	 * Returns null when there is no active network.
	 */
	private APNEntity buildApnFromNetwork() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (networkInfo == null) {
			Logging.d("ApnManager",
					"getDefaultAPN | network info is null");
			return null;
		}
		final APNEntity apnEntity = new APNEntity();
		if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			apnEntity.setApn(ApnAccessorType.wifi.toString());
		} else {
			apnEntity.setApn(networkInfo.getExtraInfo());
			apnEntity.setProxy(Proxy.getDefaultHost());
			// The int port is stored as text so it compares with "80" the same way provider rows
			// do.
			apnEntity.setPort(Integer.toString(Proxy.getDefaultPort()));
			fixApnType(apnEntity);
		}
		return apnEntity;
	}

	/**
	 * When the apn is null or outside the known names, it is replaced with the SIM kind's NET
	 * name, or with its WAP name if a default proxy host is set. Other SIM kinds are rewritten to
	 * ctwap only when the proxy host is one of the two listed spellings, and are left unchanged
	 * otherwise. For example, CHINA_MOBILE with apn "internet" and a proxy set gives cmwap.
	 */
	private void fixApnType(final APNEntity apnEntity) {
		String apnName = apnEntity.getApn();
		final String proxyHost = Proxy.getDefaultHost();
		if (apnName == null || isNotKnownApnName(apnName.toLowerCase())) {
			switch (simType) {
			case CHINA_MOBILE:
				if (proxyHost == null) {
					apnEntity.setApn(ApnAccessorType.cmnet.toString());
				} else {
					apnEntity.setApn(ApnAccessorType.cmwap.toString());
				}
				break;
			case CHINA_TELECOM:
				if (proxyHost == null) {
					apnEntity.setApn(ApnAccessorType.ctnet.toString());
				} else {
					apnEntity.setApn(ApnAccessorType.ctwap.toString());
				}
				break;
			case CHINA_UNICOM:
				if (proxyHost == null) {
					apnEntity.setApn(ApnAccessorType.uninet.toString());
				} else {
					apnEntity.setApn(ApnAccessorType.uniwap.toString());
				}
				break;
			default:
				if (proxyHost == null) {
					return;
				}
				if ("10.0.0.200".equals(proxyHost)
						|| "010.000.000.200".equals(proxyHost)) {
					apnEntity.setApn(ApnAccessorType.ctwap.toString());
					break;
				}
			}
		}
	}

	/**
	 * The known names are the eight exact strings listed; the caller lowercases the name before
	 * this test.
	 */
	private boolean isNotKnownApnName(final String apnName) {
		return !"3gwap".equals(apnName) && !"3gnet".equals(apnName)
				&& !"uniwap".equals(apnName) && !"uninet".equals(apnName)
				&& !"cmwap".equals(apnName) && !"cmnet".equals(apnName)
				&& !"ctwap".equals(apnName) && !"ctnet".equals(apnName);
	}

	/**
	 * Copies the current cursor row into an APNEntity. A column the provider lacks is skipped, so
	 * that field keeps its constructor default: null, or -1 for id. The cursor must already be
	 * positioned on a row.
	 */
	private APNEntity entityFromCursor(final Cursor c) {
		final APNEntity apn = new APNEntity();
		final int indexId = c.getColumnIndex("_id");
		final int indexName = c.getColumnIndex("name");
		final int indexApn = c.getColumnIndex("apn");
		final int indexProxy = c.getColumnIndex("proxy");
		final int indexPort = c.getColumnIndex("port");
		final int indexUser = c.getColumnIndex("user");
		final int indexPassword = c.getColumnIndex("password");
		final int indexMcc = c.getColumnIndex("mcc");
		final int indexMnc = c.getColumnIndex("mnc");
		final int indexMmsProxy = c.getColumnIndex("mmsproxy");
		final int indexMmsPort = c.getColumnIndex("mmsport");
		if (indexId != -1) {
			apn.setId(c.getInt(indexId));
		}
		if (indexName != -1) {
			apn.setName(c.getString(indexName));
		}
		if (indexApn != -1) {
			apn.setApn(c.getString(indexApn));
		}
		if (indexProxy != -1) {
			apn.setProxy(c.getString(indexProxy));
		}
		if (indexPort != -1) {
			apn.setPort(c.getString(indexPort));
		}
		if (indexUser != -1) {
			apn.setUser(c.getString(indexUser));
		}
		if (indexPassword != -1) {
			apn.setPassword(c.getString(indexPassword));
		}
		if (indexMcc != -1) {
			apn.setMcc(c.getString(indexMcc));
		}
		if (indexMnc != -1) {
			apn.setMnc(c.getString(indexMnc));
		}
		if (indexMmsProxy != -1) {
			apn.setMmsProxy(c.getString(indexMmsProxy));
		}
		if (indexMmsPort != -1) {
			apn.setMmsPort(c.getString(indexMmsPort));
		}
		return apn;
	}

	/**
	 * Writes the id into the preferred view and then re-queries it. True only means the query
	 * returned a cursor. An SQLException is printed regardless of the logging flag, while a
	 * SecurityException follows the flag.
	 */
	private boolean setPreferredApn(final int id) {
		boolean result = false;
		try {
			final ContentResolver resolver = context.getContentResolver();
			final ContentValues values = new ContentValues();
			values.put("apn_id", id);
			try {
				resolver.update(PREFER_APN_URI, values, null, null);
				final Cursor c = resolver.query(
						PREFER_APN_URI,
						new String[] { "name", "apn" },
						"_id=" + id, null, null);
				if (c != null) {
					result = true;
					c.close();
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			if (Logging.isDebugLogging()) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
