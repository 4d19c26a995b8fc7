/*
 * Wraps a ContactAccessor chosen by SDK level and a ContactHelper built on that same accessor, and
 * forwards contact and call-log queries to them. Query methods return null or false when the
 * accessor or helper they use is missing. Call-log refresh and name listing can run on the shared
 * work pool; results reach callers through a listener or later reads of the helper's cache.
 * registerContentObserver watches the contact URI and records the time of the latest change, which
 * getLastContactsChangedTime exposes. CallLogObserver limits call-log refreshes to one per ten
 * seconds.
 */
package com.evnotec.contact.manager;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.impl.ContactAccessorSdk3_4;
import com.evnotec.contact.impl.ContactAccessorSdk5;
import com.evnotec.contact.interfaces.ContactAccessor;
import com.evnotec.contact.interfaces.ContactListener;
import com.evnotec.contact.util.ContactHelper;
import com.evnotec.thread.WorkTask;
import com.evnotec.thread.WorkThreadManager;
import com.evnotec.util.log.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人管理器，提供联系人及通话记录的查询、新增和数据库监听。
 */
public class ContactManager {

	private static final String logTag = "ContactManager";
	private Context context = null;
	private ContactAccessor contactAccessor = null;
	private ContactHelper contactHelper = null;
	private ContactObserver contactObserver;
	private CallLogObserver callLogObserver;
	/**
	 * Wall-clock milliseconds of the last contacts change notification; it stays 0 until the
	 * observer fires.
	 */
	private long lastContactsChangedTime = 0;
	/**
	 * Time of the last call-log notification that passed the ten-second limit; starting at 0 lets
	 * the first one through.
	 */
	private long lastCallLogChangedTime = 0;

	/**
	 * 判断当前所用手机的当前版本，实例化不同的联系人访问器
	 * 
	 * @param context
	 *            上下文
	 */
	public ContactManager(Context context) {
		this.context = context;
		// Build.VERSION.SDK is a string, so it is parsed; levels above DONUT (4) get the SDK 5
		// accessor, and the rest get the 3/4 one.
		if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.DONUT) {
			contactAccessor = new ContactAccessorSdk5(this.context);
		} else {
			contactAccessor = new ContactAccessorSdk3_4(this.context);
		}
		// The helper receives this same accessor, so queries through either path read the same
		// provider.
		contactHelper = new ContactHelper(this.context, contactAccessor);

		// 删除tmp文件
		File file = new File("contacts.tmp");
		// A leftover temp file is removed on every construction; the result of delete is not
		// checked.
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Reloads the helper's call-log cache on a pool thread; queryCallLogList reads that cache
	 * afterwards.
	 */
	public void asyncQueryCallLogContactInfo() {
		WorkThreadManager.executeTaskInPool(new WorkTask() {
			@Override
			public void execute() {
				refreshCallLog();
			}
		});
	}

	/**
	 * 异步获取手机通讯录中的全部联系人名，结果通过listener返回
	 * 
	 * @param listener
	 *            查询结果回调
	 * @param searchFromSim
	 *            是否搜索SIM卡信息
	 */
	public void asyncQueryContactsName(final ContactListener listener,
			final boolean searchFromSim) {
		// Both the query and the callback run on a pool thread, so the listener must switch
		// threads itself before touching UI; the second callback argument is always false here.
		WorkThreadManager.executeTaskInPool(new WorkTask() {
			@Override
			public void execute() {
				if (listener == null || contactHelper == null) {
					return;
				}
				// This also rebuilds the helper's name mapping and SIM cache, which later name
				// queries depend on.
				String[] result = contactHelper.getAllContactNames(searchFromSim);

				listener.onContactQueryFinish(result, false);
			}
		});
	}

	public Uri getContactUri() {
		if (contactAccessor != null) {
			return contactAccessor.getContactUri();
		}
		return null;
	}

	/**
	 * 返回手机通讯录上次更新的时间
	 * 
	 * @return 返回手机通讯录上次更新的时间
	 */
	public long getLastContactsChangedTime() {
		return lastContactsChangedTime;
	}

	/**
	 * 通讯录号码判重
	 * 
	 * @param number
	 *            待检查号码
	 * @return 检测结果，true表示已有该号码，false表示未有该号码
	 */
	public boolean hasContactNumber(String number) {
		boolean result = false;

		if (contactHelper != null) {
			result = contactHelper.hasPhoneNumber(number);
		}
		return result;
	}

	/**
	 * 在系统通讯录中插入一个新联系人
	 * 
	 * @param contactName
	 *            联系人资料
	 * @param contactNumber
	 *            联系人电话
	 */
	public void insertNewContacts(String contactName, String contactNumber) {
		if (contactAccessor != null) {
			contactAccessor.insertNewContacts(contactName, contactNumber);
		}
	}

	/**
	 * 查询所有联系人名称列表
	 * 
	 * @return 联系人名称列表
	 */
	public String[] queryAllContactsName(boolean searchFromSim) {
		// Synchronous form of asyncQueryContactsName; it runs on the caller's thread and resets
		// the same helper caches.
		return contactHelper == null ? null : contactHelper
				.getAllContactNames(searchFromSim);
	}

	/**
	 * 查询通话日志中的联系人信息
	 */
	public List<ContactSet> queryCallLogList() {
		// Sets are built from the call-log cache filled by queryCallLog, so before any refresh the
		// list is empty.
		return contactHelper == null ? null : contactHelper
				.queryCallLogContactSets();
	}

	/**
	 * 根据电话号码查询联系人Id
	 * 
	 * @param number
	 *            电话号码
	 * @return 联系人Id
	 */
	public String queryContactId(String number) {
		return contactAccessor == null ? null : contactAccessor
				.queryContactIdByNumber(number);
	}

	/**
	 * 电话号码查询
	 * 
	 * @param number
	 *            联系人电话号码
	 * @return 联系人姓名
	 */
	public String queryContactNameByNumber(String number) {
		return contactHelper == null ? null : contactHelper
				.getContactNameByNumber(number);
	}

	/**
	 * 查询联系人
	 * 
	 * @param name
	 *            等待被搜索的字符串，此处以联系人姓名为例
	 * @return 联系人
	 */
	public ArrayList<ContactSet> queryContactSetByName(boolean queryType,
			String name, boolean searchFromSIM) {
		// queryType true asks the accessor for fuzzy matches and false for one exact match; the
		// SIM and numeric-name fallbacks run only when searchFromSIM is set.
		return contactHelper == null ? null : contactHelper.queryContactSetByName(
				queryType, name, searchFromSIM);
	}

	/**
	 * 按一组姓名查询联系人
	 * 
	 * @param nameList
	 *            联系人姓名列表
	 * @return 联系人
	 */
	public ArrayList<ContactSet> queryContactSetByNames(boolean queryType,
			List<String> nameList) {
		// Unlike the single-name query, this applies the SIM and numeric-name fallbacks to each
		// name without a flag.
		return contactHelper == null ? null : contactHelper.queryContactSetByNames(
				queryType, nameList);
	}

	/**
	 * 注册联系人观察者
	 */
	public void registerContentObserver() {
		// With a null handler, onChange is delivered on a binder thread; notifyForDescendants true
		// also reports changes to URIs under the contact URI.
		contactObserver = new ContactObserver(null);

		// 注册联系人数据库改变监听
		context.getContentResolver().registerContentObserver(
				contactAccessor.getContactUri(), true, contactObserver);
	}

	/**
	 * 删除联系人及通话记录观察者
	 */
	public void unregisterObserver() {
		// Each observer is unregistered only while its field is set, so a repeated call skips the
		// contact observer.
		if (contactObserver != null) {
			context.getContentResolver().unregisterContentObserver(contactObserver);
			contactObserver = null;
		}

		// unregister CallLog observer
		if (callLogObserver != null) {
			context.getContentResolver().unregisterContentObserver(callLogObserver);
			contactObserver = null;
		}
	}

	private void refreshCallLog() {
		if (contactHelper != null) {
			// Keeps at most 10 call-log entries in the helper's cache.
			contactHelper.queryCallLog(10);
		}
	}

	/**
	 * 监听通话记录改变
	 */
	private class CallLogObserver extends ContentObserver {

		protected CallLogObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			Logging.d(logTag, "CallLogObserver | onChange");
			// Notifications within 10 s of the last accepted one are dropped; e.g. changes at 0 s,
			// 4 s and 12 s refresh only at 0 s and 12 s.
			if (System.currentTimeMillis() - lastCallLogChangedTime < 10000) {
				Logging.d(logTag, "onChange too soon");
				return;
			}
			lastCallLogChangedTime = System.currentTimeMillis();
			refreshCallLog();
		}
	}

	/**
	 * 监听联系人数据库改变
	 */
	private class ContactObserver extends ContentObserver {
		public ContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Logging.d(ContactManager.logTag, "ContactObserver_Contact| onChange");
			// Only the timestamp is recorded; no cache is reloaded on this path.
			lastContactsChangedTime = System.currentTimeMillis();
		}
	}
}
