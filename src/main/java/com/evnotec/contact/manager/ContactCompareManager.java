/*
 * Keeps a static, process-wide map from contact name to the last saved ContactInfo, so a contact's
 * current number can be checked against the one stored before. saveLastContactInfo adds new names,
 * or updates the stored number when it differs, and both cases call startWorkThread.
 * getLastContactInfo and deleteLastContactInfo read and remove entries. The background
 * HandlerThread is created on the first save that reaches startWorkThread and is reused for every
 * later post.
 */
package com.evnotec.contact.manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.evnotec.contact.entities.ContactInfo;
import com.evnotec.util.log.Logging;

import java.util.HashMap;

/**
 * 缓存联系人上一次的信息，联系人姓名为key，联系人信息为值。
 */
public class ContactCompareManager {
	/**
	 * Keyed by exact contact name; a number change updates the stored object in place, so a
	 * ContactInfo returned earlier by getLastContactInfo shows the new number.
	 */
	private static HashMap<String, ContactInfo> contactInfoCache = new HashMap<String, ContactInfo>();
	private static HandlerThread workThread;
	private static Handler workHandler;

	/**
	 * 开启工作线程
	 */
	private static void startWorkThread() {
		// Its only caller puts or finds an entry first, so this early return is reached only with
		// an empty map.
		if (contactInfoCache == null || contactInfoCache.size() == 0) {
			Logging.d("ViaFly_ContactCompareManager",
					"contact info cache is null or size is 0");
			return;
		}

		// The thread and its handler are created together once, so workHandler is non-null
		// whenever workThread is, which the post below relies on.
		if (workThread == null) {
			workThread = new HandlerThread("ContactCompareManager_work_thread");
			workThread.start();
			// getLooper waits until the started thread has prepared its looper, so start must come
			// before it.
			workHandler = new Handler(workThread.getLooper());
			workThread.setPriority(Thread.MIN_PRIORITY);
		}

		workHandler.post(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * 删除为此联系人缓存的信息。
	 * 
	 * @param name
	 *            联系人
	 */
	public static void deleteLastContactInfo(String name) {
		if (contactInfoCache == null || contactInfoCache.size() == 0) {
			Logging.d("ViaFly_ContactCompareManager",
					"contact info hash map is null or size is 0");
			return;
		}
		if (contactInfoCache.containsKey(name)) {
			contactInfoCache.remove(name);
		}
	}

	/**
	 * 通过联系人姓名取得缓存的联系人信息。
	 * 
	 * @param name
	 *            联系人
	 * @return 联系人信息
	 */
	public static ContactInfo getLastContactInfo(String name) {
		if (contactInfoCache == null || contactInfoCache.size() == 0) {
			Logging.d("ViaFly_ContactCompareManager",
					"contact info hash map is null or size is 0");
			return null;
		}
		if (contactInfoCache.containsKey(name)) {
			return contactInfoCache.get(name);
		} else {
			return null;
		}
	}

	/**
	 * 保存联系人信息，号码改变时更新缓存。
	 * 
	 * @param name
	 *            联系人
	 * @param number
	 *            联系人号码
	 */
	public static void saveLastContactInfo(String name, String number) {
		if (name == null || number == null) {
			Logging.d("ViaFly_ContactCompareManager", "name or number is null");
			return;
		}
		ContactInfo info = new ContactInfo();
		info.mName = name;
		info.mNumber = number;

		// A known name with a different stored number is updated in place; an equal number, or a
		// stored null number, changes nothing and does not start the worker. E.g. cache {"Li":
		// "123"}: saving ("Li", "456") sets the number to 456 and calls startWorkThread.
		if (contactInfoCache != null && contactInfoCache.containsKey(info.mName)) {
			if (contactInfoCache.get(info.mName).mNumber != null
					&& !contactInfoCache.get(info.mName).mNumber.equals(number)) {
				contactInfoCache.get(info.mName).mNumber = number;
				startWorkThread();
			}
		} else {
			// The info object built above becomes the cached value for a new name.
			contactInfoCache.put(info.mName, info);
			startWorkThread();
		}
	}

}
