/*
 * Reads phone contacts, SIM card entries and the call log through the Android content resolver,
 * turning rows into ContactItem lists, ContactSet objects or string maps. Subclasses supply the
 * contact and phone URIs, projections, selection strings and the per-contact phone, email, address
 * and department queries. The concrete methods here combine them, then close each cursor in a
 * finally block. The only shared state is the Context given at construction. Failures are
 * swallowed, so a query that throws yields an empty collection or null rather than an exception.
 */
package com.evnotec.contact.interfaces;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;

import com.evnotec.contact.entities.ContactItem;
import com.evnotec.contact.entities.ContactSet;
import com.evnotec.contact.entities.ContactType;
import com.evnotec.contact.util.StringUtil;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ContactAccessor {
	protected static final String TAG = "ViaFly_ContactAccessor";

	/**
	 * queryCallLog reads these columns by name, so their order here does not matter.
	 */
	protected static final String[] CALL_Log_PROJECTION = { Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE };

	protected static final int CALL_Log_SIZE = 10;

	protected Context mContext = null;
	
	/**
	 * Type codes stored in ContactType. Of these, querySIMContactInfo sets TYPE_SIM on every SIM
	 * entry. queryContactSet instead stores the provider's own phone type value.
	 */
	public static final int TYPE_HOME = 1;
	
	public static final int TYPE_MOBILE = 2;
	
	public static final int TYPE_WORK = 3;
	
	public static final int TYPE_WORK_FAX = 4;
	
	public static final int TYPE_HOME_FAX = 5;
	
	public static final int TYPE_CALL = 6;
	
	public static final int TYPE_OTHER = 7;
	
	public static final int TYPE_CUSTOM = 8;
	
	public static final int TYPE_SIM = 9;
	
	public static final int TYPE_COUNT = 100;
	
	public ContactAccessor(Context context) {
		this.mContext = context;
	}

	/**
	 * queryCallLog queries Calls.CONTENT_URI directly rather than through this method.
	 */
	public Uri getCallLogUri() {
		return Calls.CONTENT_URI;
	}
	
	/**
	 * SIM phonebook provider queried by both SIM methods. The column names below must match its
	 * rows.
	 */
	protected static final String SIM_URI = "content://icc/adn";

	protected static final String SIM_ID = "_id";

	protected static final String SIM_NAME = "name";

	protected static final String SIM_NUMBER = "number";
	
	/**
	 * 查询sim卡的电话号码和联系人
	 * 
	 * @return
	 */
	public List<ContactItem> querySIMContactInfo() {
		List<ContactItem> mListContacts = new ArrayList<ContactItem>();
		Cursor mCursor = null;
		
		// A single ContactType instance is shared by every item in the returned list.
		ContactType contactType = new ContactType();
		contactType.setTypeInt(TYPE_SIM);
		
		try {
			// A null projection returns every column, so each value is fetched by its column name.
			mCursor = mContext.getContentResolver().query(Uri.parse(SIM_URI), null, null, null, null);
			// A null or empty cursor leaves the list empty rather than returning null.
			if (mCursor == null || mCursor.getCount() <= 0) {
				Logging.d(TAG, "querySIM-------cursor getCount = 0 or cursor is null");
			} else {
				while (mCursor.moveToNext()) {
					String contactName = mCursor.getString(mCursor.getColumnIndex(SIM_NAME));
					String id = mCursor.getString(mCursor.getColumnIndex(SIM_ID));
					String number = mCursor.getString(mCursor.getColumnIndex(SIM_NUMBER));
					number = StringUtil.filterNumber(number);
					// Rows without a name are dropped, but rows without a number are kept.
					if (contactName != null) {
						ContactItem item = new ContactItem(id, contactName, null, number, null, contactType);
						mListContacts.add(item);
					}
				}
				Logging.d(TAG, "querySIM-------count = " + mCursor.getCount());
			}
		} catch (Exception e) {
			
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mListContacts;
	}

	/**
	 * 根据电话号码从SIM卡查询联系人
	 * @param number
	 * @return
	 */
	protected String querySIMNameByNumber(String number) {
		String name = null;
		Cursor mCursor = null;
		// Only the name and number columns are needed for the match.
		String[] sim_original_projection = {SIM_NAME, SIM_NUMBER};
		try {
			mCursor = mContext.getContentResolver().query(Uri.parse(SIM_URI),
					sim_original_projection, null, null, null);
			if (mCursor == null) {
				Logging.d(TAG, "querySIMByNumer----cursor is null");
			} else if (mCursor.getCount() == 0) {
				Logging.d(TAG, "querySIMByNumer----cursor count is 0");
			} else {
				while (mCursor.moveToNext()) {
					String contactNum = mCursor.getString(mCursor
							.getColumnIndex(SIM_NUMBER));
					// Compares the raw stored number with the argument using exact equality and no
					// filterNumber. A stored "138-0000" therefore does not match "1380000".
					if (contactNum != null && contactNum.equals(number)) {
						name = mCursor.getString(mCursor
								.getColumnIndex(SIM_NAME));
						// The first matching row wins, even when later rows carry the same number.
						break;
					}
				}
			}
		} catch (Exception e) {
			
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		// Null when there is no match, no cursor, or an exception.
		return name;
	}

	/**
	 * 获取最近通话记录
	 * @param num
	 * @return
	 */
	public HashMap<String, String> queryCallLog(int num) {
		// With num 5 this becomes "date DESC limit 5", so the limit rides on the sort clause.
		String orderby = Calls.DATE + " DESC limit " + num;
		HashMap<String, String> mMapCallLogs = new HashMap<String, String>();
		Cursor mCursor = null;
		try {
			// The selection closes the parentheses the provider wraps around it, so the query
			// gains GROUP BY on the number and returns one row per number.
			mCursor = mContext.getContentResolver().query(Calls.CONTENT_URI, CALL_Log_PROJECTION, "0==0) GROUP BY (" + Calls.NUMBER, null, orderby);
			if (mCursor == null) {
				Logging.d(TAG, "queryCallLog ----------------cursor is null");
			} else if ((mCursor != null) && (mCursor.getCount() == 0)) {
				Logging.d(TAG, "queryCallLog ----------------cursor getCount == 0");
			} else if ((mCursor != null) && (mCursor.getCount() != 0)) {
				while (mCursor.moveToNext()) {
					String phoneNumber = mCursor.getString(mCursor.getColumnIndex(Calls.NUMBER));
					String displayName = mCursor.getString(mCursor.getColumnIndex(Calls.CACHED_NAME));
					String date = mCursor.getString(mCursor.getColumnIndex(Calls.DATE));

					//没有联系人，显示号码
					if (displayName == null) {
						// A number with no cached name is shown as its filtered number instead.
						displayName = StringUtil.filterNumber(phoneNumber);
					}
					// Keyed by the date string, so two rows with the same date overwrite each
					// other. HashMap iteration also does not keep the DESC order.
					mMapCallLogs.put(date, displayName);
				}
				Logging.d(TAG, "queryCallLog ----------------cursor getCount ==" + mCursor.getCount());
			}
		} catch (Exception e) {
			
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mMapCallLogs;
	}

	/**
	 * 获取一个有效的联系人URI
	 * @return
	 */
	abstract public Uri getContactUri();

	/**
	 * 获取一个手机号码表URI
	 * @return
	 */
	abstract public Uri getPhoneUri();

	/**
	 * 获取联系人URI
	 * @return
	 */
	abstract protected Uri getContactFilterUri();

	/**
	 * 返回查询手机联系名字和ID的Projection值
	 * @return
	 */
	abstract protected String[] getContactProjection();

	/**
	 * 返回查询手机电话号码的Projection值
	 * @return
	 */
	abstract public String[] getPhoneProjection();

	/**
	 * 查询手机联系人的电话号码
	 * @param contactSet
	 * @param contactId
	 */
	abstract public void queryPhoneSet(ContactSet contactSet, String contactId);

	/**
	 * 获取ContentResolver.query的selection
	 * @param fuzzySearch
	 * @return
	 */
	abstract public String getContactSetWhereStr(boolean fuzzySearch);

	/**
	 * 获取ContentResolver.query的selectionArgs
	 * @param numberOrName
	 * @param fuzzySearch
	 * @return
	 */
	abstract public String[] getContactSetWhereParams(String numberOrName, boolean fuzzySearch);

	/**
	 * 查询手机联系人的邮箱地址
	 * @param contactSet
	 * @param contactId
	 */
	abstract public void queryEmailSet(ContactSet contactSet, String contactId);

	/**
	 * 查询手机联系人的地址
	 * @param contactSet
	 * @param contactId
	 */
	abstract public void queryAddreSet(ContactSet contactSet, String contactId);

	/**
	 * 查询手机联系人所属部门
	 * @param contactSet
	 * @param contactId
	 */
	abstract public void queryDepartmentSet(ContactSet contactSet, String contactId);

	/**
	 * 根据电话号码查询联系人姓名ID
	 * @param number
	 * @return返回联系人ID
	 */
	abstract public String queryContactIdByNumber(String number);

	/**
	 * 按号码查询姓名时使用的Projection值
	 * @return
	 */
	abstract protected String[] getLookUpProjection();

	/**
	 * 获取按电话号码过滤URI
	 * @return
	 */
	abstract protected Uri getLookUpUri();

	/**
	 * 排序方式，如根据首字母，根据id等
	 * @return
	 */
	abstract protected String getOrderByKey();

	/**
	 * 根据姓名获取联系人电话
	 * @param name
	 * @return
	 */
	abstract public ArrayList<String> queryPhoneNumberByName(String name);

	/**
	 * 获取联系人ContactSet
	 * @param date
	 * @param name
	 * @return
	 */
	public ContactSet queryContactSet(String date, String name) {
		ArrayList<String> numbers = new ArrayList<String>();
		HashMap<String, ContactType> numberTypes = new HashMap<String, ContactType>();
		// Phone projection contract used below: [0] number, [1] type, [3] owner contact id, [4]
		// custom label. Index [2] is not read here.
		String[] phoneProjection = getPhoneProjection();
		Cursor mCursor = null;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			// The exact, non-fuzzy selection and its arguments come from the subclass, built from
			// the name argument.
			mCursor = resolver.query(getPhoneUri(), phoneProjection, getContactSetWhereStr(false),
					getContactSetWhereParams(name, false), null);
			if (mCursor == null) {
				Logging.d(TAG, "queryContactSet ----------------cursor is null");
				// Unlike fuzzyQueryContactSets, an empty result here returns null rather than an
				// empty collection.
				return null;
			} else if (mCursor.getCount() == 0) {
				Logging.d(TAG, "queryContactSet ----------------cursor size is 0");
				return null;
			}
			String ownerId = null;
			while (mCursor.moveToNext()) {
				String number = StringUtil.filterNumber(mCursor.getString(mCursor.getColumnIndex(phoneProjection[0])));
				int typeInt = mCursor.getInt(mCursor.getColumnIndex(phoneProjection[1]));
				// Overwritten each row, so emails are looked up with the owner id of the last row,
				// not with the name argument.
				ownerId = mCursor.getString(mCursor.getColumnIndex(phoneProjection[3]));
				ContactType contactType = new ContactType();
				contactType.setTypeInt(typeInt);
				//自定义类型时取类型的标签
				if (typeInt == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM) {
					contactType.setTypeStr(mCursor.getString(mCursor.getColumnIndex(phoneProjection[4])));
				}
				// Numbers that compare equal after filterNumber appear once, in cursor order, with
				// the type from their first row.
				if (!numberTypes.containsKey(number)) {
					numberTypes.put(number, contactType);
					numbers.add(number);
				}
			}
			// The set carries the name argument, not a name read from the rows.
			ContactSet contactSet = new ContactSet(name, date);
			contactSet.setNumbers(numbers);
			contactSet.setNumberTypeHashMap(numberTypes);
			Logging.d(TAG, contactSet.getName().toString());
			for (int i = 0; i < contactSet.getNumbers().size(); i++) {
				Logging.d(TAG, contactSet.getNumbers().get(i));
			}
			// Only emails are added here. Addresses and department, which fuzzyQueryContactSets
			// fills in, are not queried.
			queryEmailSet(contactSet, ownerId);
			for (int i = 0; i < contactSet.getEmails().size(); i++) {
				Logging.d(TAG, contactSet.getEmails().get(i));
			}
			return contactSet;
		} catch (Exception e) {
			// Any exception during the query or assembly yields null.
			return null;
		} finally {
			if (mCursor != null) {
				try {
					mCursor.close();
				} catch (IllegalStateException e) {
				}
			}
		}
	}

	/**
	 * 获取联系人ContactSet列表
	 * @param date
	 * @param name
	 * @return
	 */
	public ArrayList<ContactSet> fuzzyQueryContactSets(String date, String name) {
		ArrayList<ContactSet> contactInfos = new ArrayList<ContactSet>();
		String[] contactProjection = getContactProjection();
		Cursor mCursor = null;
		try {
			// Uses the fuzzy selection and the contact table rather than the phone table.
			mCursor = mContext.getContentResolver().query(getContactUri(), contactProjection, getContactSetWhereStr(true),
					getContactSetWhereParams(name, true), null);
			if (mCursor == null) {
				Logging.d(TAG, "fuzzy_queryContactSet ----------------cursor is null");
				return contactInfos;
			} else if (mCursor.getCount() == 0) {
				Logging.d(TAG, "fuzzy_queryContactSet ----------------cursor size is 0");
				return contactInfos;
			}
			while (mCursor.moveToNext()) {
				// Contact projection contract: [0] name, [1] id.
				String matchedName = mCursor.getString(mCursor.getColumnIndex(contactProjection[0]));
				String matchedContactId = mCursor.getString(mCursor.getColumnIndex(contactProjection[1]));
				// The set takes the matched name. The column [1] value, the contact id, is what
				// the detail queries below receive.
				ContactSet contactSet = new ContactSet(matchedName, date);
				// Each matched contact costs four more subclass queries, so ten matches mean forty
				// extra lookups.
				queryPhoneSet(contactSet, matchedContactId);
				queryEmailSet(contactSet, matchedContactId);
				queryAddreSet(contactSet, matchedContactId);
				queryDepartmentSet(contactSet, matchedContactId);
				//如果既没有号码也没有电子邮间就不返回此联系人
				if (contactSet.getEmails().size() != 0 || contactSet.getNumbers().size() != 0) {
					contactInfos.add(contactSet);
				}
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				try {
					mCursor.close();
				} catch (IllegalStateException e) {
				}
			}
		}
		return contactInfos;
	}

	/**
	 * 判断是否包含号码
	 * @param number
	 * @return
	 */
	abstract public boolean hasContactNumber(String number);

	/**
	 * 根据电话号码查询联系人姓名
	 * @param number
	 * @return
	 */
	public String queryContactNameByNumber(String number) {
		String name = null;
		String[] Projection = getLookUpProjection();
		// The number is percent-encoded as a path segment. For example, "+86 10" is appended as
		// "%2B86%2010".
		Uri lookUpUri = Uri.withAppendedPath(getContactFilterUri(), Uri.encode(number));
		Cursor mCursor = null;
		try {
			mCursor = mContext.getContentResolver().query(lookUpUri, Projection, null, null, null);
			if (mCursor == null) {
				Logging.d(TAG, "queryContactByNumer--------cursor is null");
				return null;
			} else if (mCursor.getCount() == 0) {
				Logging.d(TAG, "queryContactByNumer--------cursor count is 0");
				return null;
			} else if (mCursor.moveToFirst()) {
				// Reads column 0, so getLookUpProjection must list the name first. When several
				// contacts share the number, only the first row is used.
				name = mCursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				try {
					mCursor.close();
				} catch (IllegalStateException e) {
				}
			}
		}
		return name;
	}

	/**
	 * 查询联系人姓名+ContactId
	 * @return HashMap<String, String> ->HashMap<contactId, name>
	 */
	public HashMap<String, String> queryContactNames() {

		HashMap<String, String> map = new HashMap<String, String>();
		String[] Projection = getContactProjection();
		Cursor mCursor = null;
		try {
			// Rows come back sorted by the subclass's getOrderByKey.
			mCursor = mContext.getContentResolver().query(getContactUri(), Projection, null, null, getOrderByKey());
			if (mCursor == null) {
				Logging.d(TAG, "queryContacts------cursor is null");
			} else if (mCursor.getCount() == 0) {
				Logging.d(TAG, "queryContacts------cursor getCount == 0");
			} else {
				while (mCursor.moveToNext()) {
					String contactName = mCursor.getString(mCursor.getColumnIndex(Projection[0]));
					String contactId = mCursor.getString(mCursor.getColumnIndex(Projection[1]));
					// Rows without a name are skipped. Keyed by contact id, and the sort order is
					// not kept in the map.
					if (contactName != null) {
						// A repeated contact id keeps the name from its last row.
						map.put(contactId, contactName);
					}
				}
				Logging.d(TAG, "queryContacts_20------count = " + mCursor.getCount());
			}
		} catch (Exception e) {
			// This method alone prints the stack trace, but it still returns whatever the map
			// holds.
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				try {
					mCursor.close();
				} catch (IllegalStateException e) {
				}
			}
		}
		return map;
	}

	/**
	 * Subclasses define how a name and number are written as a new contact.
	 */
	public abstract void insertNewContacts(String name, String phoneNumber);
}
