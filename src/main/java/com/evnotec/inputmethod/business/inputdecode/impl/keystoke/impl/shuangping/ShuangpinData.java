/*
 * Loads shuangpin key tables from INI assets and answers lookups in both directions.
 * setShuangpinType turns a scheme id into an asset path and reads it through ShuangpinIniParse.
 * parseKeyEntries then turns each section into a forward table (letter or separator to code
 * string) and a backward table (code to letter), stored under the id derived from the section
 * name. Loaded schemes stay cached, and lookups dereference these tables, so a scheme must be
 * loaded first.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.shuangping;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.evnotec.util.log.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.TreeMap;

public class ShuangpinData {

	private static String ASSET_DIR = "shuangpin/";

	private static String FILE_SUFFIX = ".ini";

	public static char MIN_FORWARD_KEY = 'a';
	public static char MAX_FORWARD_KEY = 'z';

	public static char CHAR_SEPARET = '\'';

	private static int FORWARD_CAPACITY = 26;

	private static int BACKWARD_CAPACITY = FORWARD_CAPACITY + 10;

	public static int MIN_BACKWARD_KEY = 0xDC;
	public static int MAX_BACKWARD_KEY = 0xFF;

	private static String VALUE_SEPARATOR = ",";

	/**
	 * Returned by getBackwardKey when a code is out of range or the scheme has no table.
	 */
	private static char NO_KEY = 1;

	private static final char[] ING_KEYS = { 'b', 'd', 'j', 'l', 'm', 'n',
			'p', 'q', 't', 'x', 'y' };

	private static final String TAG = ShuangpinData.class.getSimpleName();

	private SparseArray<SparseArray<String>> forwardKeys;

	private SparseArray<SparseIntArray> backwardKeys;

	private SparseBooleanArray withIngKeys;

	private Context context;

	public ShuangpinData(Context context) {
		initWithIngKeys();
		this.context = context;
	}

	/**
	 * Only single-character keys from a to z or the separator are used. An empty value maps the
	 * key to itself. Otherwise each comma-separated value is parsed as a decimal int, where
	 * non-numeric text throws NumberFormatException, and is registered in backKey as pointing to
	 * the key. A letter key with "220,221" gets a forward string of the letter followed by 0xDC
	 * and 0xDD. The separator's string leaves out the letter. Out-of-range codes still enter
	 * backKey but leave a zero char in their slot.
	 */
	private void parseKeyEntries(TreeMap<String, String> section,
			SparseArray<String> originKey, SparseIntArray backKey) {
		if (originKey != null && backKey != null) {
			Set<String> keys = section.keySet();
			for (String key : keys) {

				if (key.length() != 1)
					continue;
				char current = key.charAt(0);

				if (current > MAX_FORWARD_KEY || current < MIN_FORWARD_KEY) {
					if (current != CHAR_SEPARET)
						continue;
				}
				String values = section.get(key);

				if (values == null)
					continue;
				String[] array = values.trim().split(VALUE_SEPARATOR);
				if (array.length == 1 && array[0].length() == 0) {
					originKey.append(current, String.valueOf(current));
					Logging.d(TAG, current + ":" + current);
					continue;
				}
				final int len = array.length;
				if (current == CHAR_SEPARET) {
					char[] orig = new char[len];
					for (int i = 0; i < len; i++) {
						int backKeyInt = Integer.valueOf(array[i]);
						backKey.append(backKeyInt, current);
						if (backKeyInt <= MAX_BACKWARD_KEY
								&& backKeyInt >= MIN_BACKWARD_KEY)
							orig[i] = (char) backKeyInt;
					}
					originKey.append(current, String.valueOf(orig));
				} else {
					char[] orig = new char[len + 1];
					orig[0] = current;
					for (int i = 0; i < len; i++) {
						int backKeyInt = Integer.valueOf(array[i]);
						backKey.append(backKeyInt, current);
						if (backKeyInt <= MAX_BACKWARD_KEY
								&& backKeyInt >= MIN_BACKWARD_KEY)
							orig[i + 1] = (char) backKeyInt;
					}
					originKey.append(current, String.valueOf(orig));
				}

			}
		}

	}

	/**
	 * Returns null when there is no context or the asset cannot be opened. The parser closes the
	 * stream itself.
	 */
	private TreeMap<String, TreeMap<String, String>> readIniSections(
			String filePath) {
		if (context == null)
			return null;
		AssetManager am = context.getAssets();

		InputStream stream = null;
		TreeMap<String, TreeMap<String, String>> sections = null;
		try {
			stream = am.open(filePath);
			ShuangpinIniParse parse = new ShuangpinIniParse(stream);
			sections = parse.getAllProperties();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
		return sections;
	}

	/**
	 * Inverse of getSchemeName. An unknown section name gives -1, and loadSections still stores
	 * its tables under -1.
	 */
	private int schemeToId(String scheme) {
		if (scheme == null)
			return -1;
		int res = -1;
		if (scheme.equals("shuangpin_pinyin_jiajia"))
			res = 3;
		else if (scheme.equals("shuangpin_sougou_shuangpin"))
			res = 7;
		else if (scheme.equals("shuangpin_weiruan_shuangpin"))
			res = 2;
		else if (scheme.equals("shuangpin_xiaohe_shuangpin"))
			res = 4;
		else if (scheme.equals("shuangpin_zhineng_abc"))
			res = 1;
		else if (scheme.equals("shuangpin_ziguang_shuangpin"))
			res = 5;
		else if (scheme.equals("shuangpin_ziranma_shuangpin"))
			res = 6;
		return res;
	}

	/**
	 * A missing code inside the range returns 0, SparseIntArray's default, not NO_KEY.
	 */
	public char getBackwardKey(int originkey, int id) {
		if (originkey > MAX_BACKWARD_KEY || originkey < MIN_BACKWARD_KEY)
			return NO_KEY;
		SparseIntArray array = backwardKeys.get(id);
		if (array == null || array.size() == 0)
			return NO_KEY;
		return (char) array.get(originkey);

	}

	/**
	 * Returns null for characters outside a to z other than the separator, for an unloaded scheme,
	 * or for a key the scheme does not define.
	 */
	public String getForwardkey(char backkey, int id) {
		if ((backkey > MAX_FORWARD_KEY || backkey < MIN_FORWARD_KEY)
				&& backkey != CHAR_SEPARET)
			return null;
		SparseArray<String> arr = forwardKeys.get(id);
		if (arr == null || arr.size() == 0)
			return null;
		return arr.get(backkey);
	}

	public boolean ifCanWithIng(char c) {
		if (withIngKeys == null)
			return false;
		return withIngKeys.get(Character.toLowerCase(c));
	}

	/**
	 * Ids outside 1 to 7 are ignored. The reload is skipped only if a table already sits under
	 * this id, which needs the asset to hold a section whose name maps back to it.
	 */
	public void setShuangpinType(int shuangpinType) {
		String scheme = getSchemeName(shuangpinType);
		if (scheme == null)
			return;
		if (this.forwardKeys != null && forwardKeys.get(shuangpinType) != null)
			return;

		String path = ASSET_DIR + scheme + FILE_SUFFIX;
		loadScheme(path);
	}

	/**
	 * Both tables are created on the first call even if nothing was read, so lookups for unloaded
	 * ids find null entries instead of null maps.
	 */
	private void loadSections(
			TreeMap<String, TreeMap<String, String>> keyEntries) {
		if (forwardKeys == null)
			forwardKeys = new SparseArray<SparseArray<String>>();
		if (backwardKeys == null)
			backwardKeys = new SparseArray<SparseIntArray>();

		if (keyEntries == null || keyEntries.size() == 0)
			return;
		Set<String> keys = keyEntries.keySet();
		for (String key : keys) {
			TreeMap<String, String> section = keyEntries.get(key);
			if (section == null || section.size() == 0)
				continue;
			SparseArray<String> originKey = new SparseArray<String>(
					FORWARD_CAPACITY);
			SparseIntArray backKey = new SparseIntArray(BACKWARD_CAPACITY);
			this.parseKeyEntries(section, originKey, backKey);
			int idWhichSp = schemeToId(key);
			forwardKeys.put(idWhichSp, originKey);
			backwardKeys.put(idWhichSp, backKey);
		}
	}

	private void loadScheme(String path) {
		TreeMap<String, TreeMap<String, String>> keyEntries = readIniSections(path);
		loadSections(keyEntries);
	}

	private void initWithIngKeys() {
		withIngKeys = new SparseBooleanArray(ING_KEYS.length);
		for (char c : ING_KEYS)
			withIngKeys.put(c, true);
	}

	private String getSchemeName(int whichShuangpin) {
		String scheme = null;
		switch (whichShuangpin) {
		case 1:
			scheme = "shuangpin_zhineng_abc";
			break;
		case 2:
			scheme = "shuangpin_weiruan_shuangpin";
			break;
		case 3:
			scheme = "shuangpin_pinyin_jiajia";
			break;
		case 4:
			scheme = "shuangpin_xiaohe_shuangpin";
			break;
		case 5:
			scheme = "shuangpin_ziguang_shuangpin";
			break;
		case 6:
			scheme = "shuangpin_ziranma_shuangpin";
			break;
		case 7:
			scheme = "shuangpin_sougou_shuangpin";
			break;
		}
		return scheme;
	}
}
