/*
 * Provides UI-level contact tools on top of a ContactManager created for each instance. It opens a
 * contact or the contact list with view intents, looks up contact sets by names or numbers, and
 * removes duplicate sets. Name lookups go through ContactManager's batch query and then
 * filterRepeatContactSets; number lookups wrap each number in a set named by number-to-name
 * lookup. Activity launches use FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs.
 */
package com.evnotec.contact.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.evnotec.contact.entities.ContactItem;
import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.entities.ContactType;
import com.evnotec.contact.manager.ContactManager;
import com.evnotec.contact.manager.ContactSetComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 联系人辅助类，提供一些关于联系人模块的常用工具。
 */
public class ContactUtil {
	protected Context mContext;
	protected ContactManager mContactManager;
	/**
	 * Cached SDK level, where 0 means it has not been read yet.
	 */
	protected int mSdkVersion = 0;

	public ContactUtil(Context context) {
		mContext = context;
		mContactManager = new ContactManager(mContext);
	}

	/**
	 * 根据电话号码进入联系人的处理界面。
	 * 
	 * @param phoneNumber
	 *            电话号码
	 */
	public void enterContact(String phoneNumber) {
		// The number is filtered before the ID lookup, and when no ID is found nothing is
		// launched.
		String contactId = mContactManager.queryContactId(StringUtil.filterPhoneNumber(phoneNumber));
		// 找不到对应contact则退出
		if (contactId == null) {
			return;
		}
		try {
			// A non-numeric ID throws NumberFormatException, which the same catch handles along
			// with launch errors.
			long dataId = Long.parseLong(contactId);
			Uri uri = ContentUris.withAppendedId(mContactManager.getContactUri(), dataId);
			// 若联系人不存在这里会有异常捕获
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets a non-activity context start the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 过滤重复联系人，姓名或者号码重复即忽略。
	 * 
	 * @return 过滤后的联系人列表
	 */
	public ArrayList<ContactSet> filterRepeatContactSets(ArrayList<ContactSet> contactSets) {
		// contactSets must not be null. It keeps the first set for each name, or for a nameless
		// set, for its first number; names and numbers share one seen list. E.g. [("Li",[1]),
		// ("Li",[2]), (null,[3]), (null,[3])] keeps the first and third.
		ArrayList<ContactSet> filteredContactSets = new ArrayList<ContactSet>();
		ArrayList<String> nameOrNumberList = new ArrayList<String>();
		if (contactSets.size() > 0) {
			for (ContactSet contactSet : contactSets) {
				String name = contactSet.getName();
				ArrayList<String> numbers = contactSet.getNumbers();
				// Single Number as name
				if (name == null) {
					// A nameless set with no numbers is dropped.
					if (numbers.size() > 0 && !nameOrNumberList.contains(numbers.get(0))) {
						nameOrNumberList.add(numbers.get(0));
						filteredContactSets.add(contactSet);
					}
				} else if (!nameOrNumberList.contains(contactSet.getName())) {
					nameOrNumberList.add(contactSet.getName());
					filteredContactSets.add(contactSet);
				}
			}
		}
		return filteredContactSets;
	}

	public ContactItem getContactItem(String number) {
		if (number == null) {
			return null;
		}
		// The type is always set to home, and the name is null when no contact matches the number.
		ContactType type = new ContactType();
		type.setTypeInt(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		String name = mContactManager.queryContactNameByNumber(number);
		return new ContactItem(null, name, null, number, null, type);
	}

	public List<ContactSet> getContactSetsByName(boolean queryType, List<String> nameList,
			List<String> numberList) {
		// 按照姓名查找，先获取联系人信息
		List<ContactSet> linkManList = new ArrayList<ContactSet>();

		// Names take priority: numberList is used only when nameList is null or empty.
		if (nameList != null && nameList.size() > 0) {
			ArrayList<ContactSet> queriedList = mContactManager.queryContactSetByNames(queryType, nameList);
			linkManList = filterRepeatContactSets(queriedList);
		} else {
			linkManList = getContactSetsByNumber(numberList);
		}
		return linkManList;
	}

	/**
	 * 通过号码获取完整的联系人集合
	 * 
	 * @param numberList
	 *            号码列表
	 * @return 联系人集合
	 */
	public List<ContactSet> getContactSetsByNumber(List<String> numberList) {
		List<ContactSet> linkManList = new ArrayList<ContactSet>();
		if (numberList != null && numberList.size() > 0) {
			linkManList = new ArrayList<ContactSet>();
			for (String number : numberList) {
				String name = mContactManager.queryContactNameByNumber(number);
				ContactSet linkMan = null;
				if (name != null) {
					linkMan = new ContactSet(name, null);
				} else {
					linkMan = new ContactSet(name, null);
				}
				// Each number yields one set holding that number, named by lookup or null when
				// unknown, in numberList order.
				ArrayList<String> numbers = new ArrayList<String>();
				numbers.add(number);
				linkMan.setNumbers(numbers);
				linkManList.add(linkMan);
			}
		}
		return linkManList;
	}

	public List<String> getExpandableGroupData(List<ContactSet> contactSets) {
		// Returns null rather than an empty list for no input; nameless sets are skipped, so the
		// result can be shorter than the input.
		if (contactSets == null || contactSets.size() == 0) {
			return null;
		}
		List<String> groups = new ArrayList<String>();
		for (ContactSet contactSet : contactSets) {
			String name = contactSet.getName();
			if (name != null) {
				groups.add(name);
			}
		}
		return groups;
	}

	public int getSdkVersion() {
		if (mSdkVersion == 0) {
			// The SDK string is parsed only on the first call and then reused.
			mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
		}
		return mSdkVersion;
	}

	// 跳到系统通讯录
	public void intentToContacts() {
		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW, mContactManager.getContactUri());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询最近联系人，最多10个，按日期排序
	 * 
	 * @return 当前最近联系人列表
	 */
	public List<ContactSet> queryRecentContactSets(int maxNumber) {
		// The set starts empty, so the placeholder branch runs and the result holds one set with
		// null name and date.
		Set<ContactSet> contactSets = new HashSet<ContactSet>();

		List<ContactSet> callLogLinkMans = new ArrayList<ContactSet>();
		// 没有联系人时放入一个空联系人
		if (contactSets.size() == 0) {
			ContactSet contactSet = new ContactSet(null, null);
			contactSets.add(contactSet);
		}
		callLogLinkMans = new ArrayList<ContactSet>(contactSets);
		// The cut to ten happens before sorting, so it takes the first ten in HashSet order, not
		// the ten newest.
		if (callLogLinkMans.size() > 10) {
			callLogLinkMans = callLogLinkMans.subList(0, 10);
		}
		Collections.sort(callLogLinkMans, new ContactSetComparator());
		return callLogLinkMans;
	}
}
