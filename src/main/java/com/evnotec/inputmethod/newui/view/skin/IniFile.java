/*
 * Parses INI text into sections of key/value pairs in nested TreeMaps, so sections and keys keep
 * sorted order rather than file order. Loading marks the file damaged first and clears the flag
 * only after the whole stream is read; while it is damaged, the getters return null. merge
 * overlays another file's sections, and writeToFile writes the maps back out.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

public class IniFile extends BaseFile {
	public final static String BOM = "\uFEFF";
	public static final int DEFAULT_BUFFER_SIZE = 8192;

	public static final String CARRIAGE_RETURN = "\r";

	public static final String NEW_LINE = "\n";

	protected TreeMap<String, TreeMap<String, String>> mPropertiesMap;

	public IniFile(Context context, String fileName, boolean isAsset) {
		super(context, fileName, isAsset);
	}

	public IniFile(InputStream is) {
		super(is);
	}
	
	public IniFile(InputStream is, String format) {
		super(is, format);
	}

	public IniFile(BufferedReader reader) throws IOException {
		this.mIsDamaged = true;
		if (reader != null) {
			mPropertiesMap = new TreeMap<String, TreeMap<String, String>>();
			readProperties(reader);
		}
	}

	public IniFile(IniFile iniFile) {
		super(iniFile);
		// Shallow copy: the outer map is new, but each section map is shared with the source.
		mPropertiesMap = new TreeMap<String, TreeMap<String, String>>(iniFile.mPropertiesMap);
	}

	private void readProperties(BufferedReader reader) throws IOException {
		String nextLine;
		boolean startline = true;
		TreeMap<String, String> properties = null;
		while ((nextLine = reader.readLine()) != null) {
			nextLine = nextLine.trim();
			if (startline) {
				startline = false;
				// Only the first line may start with a byte order mark, and trim keeps it, so it
				// is cut here.
				if (nextLine.startsWith(BOM)) {
					nextLine = nextLine.substring(1);
				}
			}
			if (nextLine.startsWith("#")) {
				continue;
			}
			if (nextLine.startsWith("[") && nextLine.endsWith("]")) {
				// An empty header "[]" starts no section and leaves the previous one current; a
				// repeated name replaces the earlier section.
				String sectionName = nextLine.substring(1, nextLine.length() - 1);
				if (sectionName.length() > 0) {
					properties = new TreeMap<String, String>();
					mPropertiesMap.put(sectionName, properties);
				}
				continue;
			}
			if (nextLine.contains("=")) {
				// Splits at the first '=', so "a = b=c" gives key "a" and value "b=c". Keys before
				// any header are dropped, and a repeated key keeps the last value.
				int splitIndex = nextLine.indexOf("=");
				String key = nextLine.substring(0, splitIndex).trim();
				String value = nextLine.substring(splitIndex + 1).trim();
				if (key.length() > 0 && properties != null) {
					properties.put(key, value);
				}
			}
		}

		this.mIsDamaged = false;
	}

	public void freeProperties() {
		if (mPropertiesMap != null) {
			mPropertiesMap.clear();
			mPropertiesMap = null;
		}
	}

	public void freeProperties(String sectionName) {
		if (mPropertiesMap != null) {
			mPropertiesMap.remove(sectionName);
		}
	}

	public TreeMap<String, TreeMap<String, String>> getAllProperties() {
		if (!this.mIsDamaged) {
			return mPropertiesMap;
		}
		return null;
	}

	public TreeMap<String, String> getProperties(String sectionName) {
		if (!this.mIsDamaged && mPropertiesMap != null) {
			return mPropertiesMap.get(sectionName);
		}
		return null;
	}

	@Override
	protected void loadFile(InputStream is) {
		// Stays damaged when the stream is null or reading throws; a failed read can leave a
		// partly filled map.
		this.mIsDamaged = true;
		if (is != null) {
			mPropertiesMap = new TreeMap<String, TreeMap<String, String>>();
			InputStreamReader inputStreamReader = null;
			BufferedReader reader = null;
			try {
				inputStreamReader = new InputStreamReader(is, mFormat);
				reader = new BufferedReader(inputStreamReader, DEFAULT_BUFFER_SIZE);
				readProperties(reader);
			} catch (IOException ioe) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
				if (inputStreamReader != null) {
					try {
						inputStreamReader.close();
					} catch (IOException e) {
					}
				}
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Replaces whole sections, not single keys: [A]{x=1,y=2} merged with [A]{x=3} gives [A]{x=3},
	 * and the section maps are shared with newFile. A damaged receiver becomes undamaged, so
	 * merging a good file over a missing one yields that file's content.
	 */
	public boolean merge(IniFile newFile) {
		if (newFile.isDamaged()) {
			return false;
		}
		if (this.mPropertiesMap == null) {
			mPropertiesMap = new TreeMap<String, TreeMap<String, String>>();
		}
		Iterator<Entry<String, TreeMap<String, String>>> sections = newFile.getAllProperties().entrySet().iterator();
		Entry<String, TreeMap<String, String>> section;
		while (sections.hasNext()) {
			section = sections.next();
			this.mPropertiesMap.put(section.getKey(), section.getValue());
		}
		this.mIsDamaged = false;
		return true;
	}

	public void writeToFile(String fullFileName) {
		StringBuffer sb = new StringBuffer();
		// Output follows sorted order, with CR LF after each section.
		for (Entry<String, TreeMap<String, String>> sections : mPropertiesMap.entrySet()) {
			SkinUtils.stringMerge(sb, sections.getKey());
			for (Entry<String, String> properties : sections.getValue().entrySet()) {
				SkinUtils.stringMerge(sb, properties.getKey(), properties.getValue());
			}
			sb.append(CARRIAGE_RETURN).append(NEW_LINE);
		}
		SkinUtils.writeIni(fullFileName, sb.toString(), false);
	}

}
