/*
 * Sits between ContactManager and a ContactAccessor, adding in-memory caches and fallbacks to the
 * accessor's queries. getAllContactNames clears and refills the name list, a map from
 * space-for-NUL names back to stored names, and the SIM contact list. Later name lookups translate
 * names through that map, then fall back to SIM entries and to treating a numeric name as a
 * number. queryCallLog fills a date-to-name map that queryCallLogContactSets turns into contact
 * sets. Number-to-name lookup asks the accessor first, then searches numberByKey/nameByKey by
 * exact and then loose number match.
 */
package com.evnotec.contact.util;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.evnotec.contact.entities.ContactItem;
import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.entities.ContactType;
import com.evnotec.contact.interfaces.ContactAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactHelper {
	private ContactAccessor contactAccessor;
	/**
	 * Deduplicated names from the last getAllContactNames; cleared at the start of each call.
	 */
	private String[] contactNameCache = null;
	// 缓存手机号码和联系人
	private HashMap<String, String> numberByKey;
	/**
	 * Paired with numberByKey: the same key gives the contact's name.
	 */
	private HashMap<String, String> nameByKey;
	/**
	 * Call date string mapped to display name, replaced as a whole by each queryCallLog.
	 */
	private HashMap<String, String> callLogMap;
	// sim卡联系人信息
	private ArrayList<ContactItem> simContactItems = new ArrayList<ContactItem>();
	// 一些联系人存在\0的名字，需要进行一次Mapping处理（改成空格显示）
	private HashMap<String, String> nameMapping = new HashMap<String, String>();

	public ContactHelper(Context context, ContactAccessor accessor) {
		super();
		this.contactAccessor = accessor;
	}

	/**
	 * Returns the key whose stored number matches, preferring keys ending in "p": an exact pass
	 * runs first, and the PhoneNumberUtils.compare pass runs only when the exact pass finds
	 * nothing. Within a pass the first "p" key found wins at once; otherwise the last plain key
	 * seen is kept. E.g. {a:"123", bp:"123"} gives "bp", and {a:"123"} gives "a".
	 */
	private String findKeyByNumber(String number) {
		if (number == null) {
			return null;
		}
		String pSuffixKey = null;
		String plainKey = null;
		// The only caller checks that numberByKey is non-null and non-empty before calling.
		Set<String> keys = numberByKey.keySet();
		// 精确判断
		for (String key : keys) {
			if (!number.equals(numberByKey.get(key))) {
				continue;
			}
			if (key.endsWith("p")) {
				pSuffixKey = key;
				break;
			} else {
				plainKey = key;
			}
		}
		if (plainKey != null && pSuffixKey == null) {
			return plainKey;
		}
		// Reaching here with a match means pSuffixKey is set, because a match only in plainKey
		// already returned.
		if (pSuffixKey != null || plainKey != null) {
			return pSuffixKey;
		}

		// 模糊判断
		for (String key : keys) {
			// Loose pass, letting numbers match that differ in formatting or prefix as
			// PhoneNumberUtils.compare allows.
			if (!PhoneNumberUtils.compare(numberByKey.get(key), number)) {
				continue;
			}
			if (key.endsWith("p")) {
				pSuffixKey = key;
				break;
			} else {
				plainKey = key;
			}
		}
		if (plainKey != null && pSuffixKey == null) {
			return plainKey;
		}
		return pSuffixKey;
	}

	/**
	 * 获取手机联系人名字列表
	 * 
	 * @return 去重后的联系人名字
	 */
	public String[] getAllContactNames(boolean searchFromSim) {
		// The name mapping, name array and SIM list are reset first, so the results reflect only
		// this query.
		clearCaches();

		ArrayList<String> allContactNames = new ArrayList<String>();
		HashMap<String, String> allContacts = contactAccessor.queryContactNames();
		Set<String> keys = allContacts.keySet();
		for (String key : keys) {
			String contactName = allContacts.get(key);
			allContactNames.add(contactName);

			// The stored name with NUL characters is listed as is, and the space form is mapped
			// back to it. E.g. "A\0B" is listed, and "A B" maps to "A\0B" for later queries.
			if (contactName.contains("\0")) {
				String contactNameNew = contactName.replace("\0", " ");
				nameMapping.put(contactNameNew, contactName);
			}
		}
		if (searchFromSim) {
			// This local list shadows the field; SIM names are listed even without a number, but
			// only items with a number are copied into the field.
			List<ContactItem> simContactItems = contactAccessor.querySIMContactInfo();
			for (ContactItem item : simContactItems) {
				item.getContactId();
				String pNumber = item.getPhoneNumber();
				String pName = item.getContactName();
				allContactNames.add(pName);

				if (pName.contains("\0")) {
					String contactNameNew = pName.replace("\0", " ");
					nameMapping.put(contactNameNew, pName);
				}

				if (!TextUtils.isEmpty(pNumber)) {
					this.simContactItems.add(item);
				}

			}
		}
		// 最后，对于重复的联系人排除（一个人可能有多个号码）
		Set<String> allContactNamesSet = new HashSet<String>(allContactNames);
		// A HashSet drops names repeated across contacts or SIM, so the array order is
		// unspecified.
		contactNameCache = allContactNamesSet.toArray(new String[allContactNamesSet.size()]);
		return contactNameCache;
	}

	/*
	 * 根据电话号码查找对应姓名
	 */
	public String getContactNameByNumber(String number) {
		String result = null;
		if (number != null) {
			// The filtered number is used for both the accessor lookup and the cache fallback.
			number = StringUtil.filterNumber(number);
			result = contactAccessor.queryContactNameByNumber(number);
			// The cached maps are searched only when the accessor finds no name and numberByKey
			// has entries.
			if (result == null && numberByKey != null && numberByKey.size() > 0) {
				String key = findKeyByNumber(number);
				if (key != null) {
					result = nameByKey.get(key);
				}
			}
		}
		return result;
	}

	public String[] getContactNameCache() {
		return contactNameCache;
	}

	/*
	 * 直接判断联系人有无电话号码或 有无联系人做判断
	 */
	public boolean hasPhoneNumber(String number) {
		if (number == null) {
			return false;
		}
		if (contactAccessor.hasContactNumber(number)) {
			return true;
		}

		if (simContactItems.size() > 0) {
			for (ContactItem item : simContactItems) {
				if (number.equals(item.getContactName()) && item.getPhoneNumber() != null) {
					return true;
				}
			}
		}

		return false;
	}

	/*
	 * 查询通话日志，最多返回maxNo条记录。
	 */
	public void queryCallLog(int maxNo) {
		// The old map is emptied before the accessor's map replaces it; with a null accessor the
		// emptied map stays.
		if (callLogMap != null && callLogMap.size() > 0) {
			callLogMap.clear();
		}
		if (contactAccessor != null) {
			callLogMap = contactAccessor.queryCallLog(maxNo);
		}
	}

	/**
	 * 从通话日志缓存中得到“近期联系人”列表
	 * 
	 * @return 从通话日志记录里查到的联系人列表
	 */
	public ArrayList<ContactSet> queryCallLogContactSets() {
		ArrayList<ContactSet> recentCallLogContactSets = new ArrayList<ContactSet>();
		if (callLogMap == null) {
			callLogMap = new HashMap<String, String>();
		}
		// Iterates a shallow copy, so replacing or clearing callLogMap after the copy does not
		// change the entries read here.
		@SuppressWarnings("unchecked")
		HashMap<String, String> recentCallLogMap = (HashMap<String, String>) callLogMap.clone();
		if (recentCallLogMap != null && recentCallLogMap.size() > 0) {
			Set<String> keys = recentCallLogMap.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				ContactSet contactSet = null;
				ArrayList<String> numbers = new ArrayList<String>();
				// Keys are call dates and values are display names.
				String date = iter.next();
				String displayName = recentCallLogMap.get(date);
				// A display name that is numeric after filterNumber is kept as a bare number,
				// serving as both the name and the only number. Otherwise the accessor looks the
				// name up at that date, then the SIM cache.
				if (StringUtil.isNumeric(StringUtil.filterNumber(displayName))) {
					contactSet = new ContactSet(displayName, date);
					numbers.add(displayName);
					contactSet.setNumbers(numbers);
				} else {
					contactSet = contactAccessor.queryContactSet(date, displayName);
					if (contactSet == null) {
						contactSet = querySimContactSetByName(displayName);
					}
				}
				if (contactSet != null) {
					recentCallLogContactSets.add(contactSet);
				}
			}
		}
		return recentCallLogContactSets;
	}

	/**
	 * A displayed name is first translated back through nameMapping. queryType true may return
	 * many fuzzy matches, and false at most one exact match. The SIM lookup and numeric-name
	 * fallback run only when searchFromSIM is set and nothing was found.
	 */
	public ArrayList<ContactSet> queryContactSetByName(boolean queryType, String name,
			boolean searchFromSIM) {

		ArrayList<ContactSet> result = new ArrayList<ContactSet>();
		ArrayList<String> numbers = new ArrayList<String>();
		if (nameMapping.containsKey(name)) {
			name = nameMapping.get(name);
		}
		ContactSet contactSet;
		if (queryType) {
			result = contactAccessor.fuzzyQueryContactSets(null, name);
			contactSet = null;
		} else {
			contactSet = contactAccessor.queryContactSet(null, name);
			if (contactSet != null) {
				result.add(contactSet);
			}
		}
		// On the fuzzy path contactSet is null, so there the check depends on result.size().
		if (searchFromSIM && contactSet == null && result.size() == 0) {
			ContactSet simContactSet = querySimContactSetByName(name);
			// 名字本身是号码时，直接作为号码返回
			if (simContactSet == null && name != null
					&& StringUtil.isNumeric(StringUtil.filterNumber(name))) {
				simContactSet = new ContactSet(name, null);
				numbers.add(name);
				simContactSet.setNumbers(numbers);
			}
			if (simContactSet != null) {
				result.add(simContactSet);
			}
		}
		return result;
	}

	/**
	 * Runs the single-name lookup for each name and appends its results in list order, with the
	 * SIM and numeric fallbacks always applied. A single exact or fallback match is added alone,
	 * otherwise all fuzzy matches are added; duplicates across names are kept.
	 */
	public ArrayList<ContactSet> queryContactSetByNames(boolean queryType, List<String> nameList) {

		ArrayList<ContactSet> result = new ArrayList<ContactSet>();
		ContactSet contactSet = null;
		if (nameList != null && nameList.size() > 0) {
			for (String name : nameList) {
				ArrayList<ContactSet> tempResults = new ArrayList<ContactSet>();
				ArrayList<String> numbers = new ArrayList<String>();
				if (nameMapping.containsKey(name)) {
					name = nameMapping.get(name);
				}
				if (queryType) {
					tempResults = contactAccessor.fuzzyQueryContactSets(null, name);
					// Reset on each pass because contactSet is declared outside the loop and would
					// otherwise carry the previous name's match.
					contactSet = null;
				} else {
					contactSet = contactAccessor.queryContactSet(null, name);
				}
				if (contactSet == null && tempResults.size() == 0) {
					contactSet = querySimContactSetByName(name);
					if (contactSet == null && name != null
							&& StringUtil.isNumeric(StringUtil.filterNumber(name))) {
						contactSet = new ContactSet(name, null);
						numbers.add(name);
						contactSet.setNumbers(numbers);
					}
				}
				if (contactSet != null) {
					result.add(contactSet);
				} else if (tempResults.size() > 0) {
					result.addAll(tempResults);
				}
			}
		}
		return result;
	}

	/**
	 * 从手机SIM卡中查询电话号码
	 * 
	 * @param name
	 *            要搜索的SIM卡字段联系人
	 * @return SIM卡中该联系人的号码集合，没有则为null
	 */
	public ContactSet querySimContactSetByName(String name) {
		// Gathers the distinct non-empty numbers of SIM items whose name equals the argument
		// exactly, each with its number type, and returns null when there are none. Numbers pass
		// through a HashSet, so their order is unspecified; for a repeated number the last item's
		// type wins.
		ArrayList<ContactSet> result = new ArrayList<ContactSet>();
		ArrayList<String> numbers = new ArrayList<String>();
		HashMap<String, ContactType> numberTypeHashMap = new HashMap<String, ContactType>();
		if (name == null) {
			return null;
		}

		// An empty cache triggers a fresh SIM read; if the SIM has no contacts the cache stays
		// empty, so the next call reads again.
		if (simContactItems == null || simContactItems.size() == 0) {
			// 缓存为空时读取SIM卡联系人
			List<ContactItem> tempContacts = contactAccessor.querySIMContactInfo();
			simContactItems.addAll(tempContacts);
		}

		for (ContactItem item : simContactItems) {
			if (item.getContactName().equals(name) && !TextUtils.isEmpty(item.getPhoneNumber())) {
				numbers.add(item.getPhoneNumber());
				numberTypeHashMap.put(item.getPhoneNumber(), item.getNumberType());
			}
		}
		if (numbers.size() > 0) {
			ContactSet simContactSet = new ContactSet(name, null);
			Set<String> numberSet = new HashSet<String>(numbers);
			simContactSet.setNumbers(new ArrayList<String>(numberSet));
			simContactSet.setNumberTypeHashMap(numberTypeHashMap);
			return simContactSet;
		}
		return null;
	}

	/**
	 * nameMapping is swapped for a new map rather than cleared, the name array is dropped, and the
	 * SIM list is emptied; numberByKey, nameByKey and callLogMap stay as they are.
	 */
	private void clearCaches() {
		if (nameMapping.size() > 0) {
			nameMapping = null;
			nameMapping = new HashMap<String, String>();
		}

		if (contactNameCache != null && contactNameCache.length > 0) {
			contactNameCache = null;
		}

		if (simContactItems != null) {
			simContactItems.clear();
		}
	}
}
