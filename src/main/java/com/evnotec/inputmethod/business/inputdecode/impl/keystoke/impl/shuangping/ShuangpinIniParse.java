/*
 * Parses a UTF-8 INI stream into sorted maps of section name to key-value pairs. All parsing runs
 * in the constructor, which also closes the given stream. getAllProperties returns null when the
 * stream was null.
 */
package com.evnotec.inputmethod.business.inputdecode.impl.keystoke.impl.shuangping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

public class ShuangpinIniParse {

	public static final String FORMAT_UTF8 = "utf-8";
	
	public static final String BOM = "\uFEFF";

	private TreeMap<String, TreeMap<String, String>> sections;

	public static final int DEFAULT_BUFFER_SIZE = 8192;

	public ShuangpinIniParse(InputStream stream) {
		this.parseStream(stream);
	}

	private void parseStream(InputStream stream) {
		if (stream == null)
			return;
		sections = new TreeMap<String, TreeMap<String, String>>();
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		try {
			reader = new InputStreamReader(stream, FORMAT_UTF8);
			bufferedReader = new BufferedReader(reader, DEFAULT_BUFFER_SIZE);
			// On an IOException parsing stops, and sections keeps what was read so far.
			parseLines(bufferedReader);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public TreeMap<String, TreeMap<String, String>> getAllProperties() {
		return this.sections;
	}

	public TreeMap<String, String> getProperties(String section) {
		return this.sections.get(section);
	}

	/**
	 * A byte-order mark is stripped from the first line only, and '#' lines are skipped. "[name]"
	 * starts a section and replaces an earlier one of that name. "[]" is ignored, so later pairs
	 * go to the previous section. Other lines split at the first '=', so "a = 220,221" gives key
	 * "a" and value "220,221". Pairs before any section and empty keys are dropped, and a repeated
	 * key overwrites.
	 */
	private void parseLines(BufferedReader reader) throws IOException {
		String line;
		TreeMap<String, String> current = null;
		boolean isFirstLine = true;
		while ((line = reader.readLine()) != null) {
			String trimmedLine = line.trim();
			if (isFirstLine) {
				if (trimmedLine.startsWith(BOM))
					trimmedLine = trimmedLine.substring(1);
				isFirstLine = false;
			}
			if (trimmedLine.startsWith("#"))
				continue;
			if (trimmedLine.startsWith("[") && trimmedLine.endsWith("]")) {
				String name = trimmedLine.substring(1,
						trimmedLine.length() - 1);
				if (name.length() > 0) {
					current = new TreeMap<String, String>();
					sections.put(name, current);
				}
			} else if (trimmedLine.contains("=")) {
				int equalsPos = trimmedLine.indexOf("=");
				String key = trimmedLine.substring(0, equalsPos).trim();
				String val = trimmedLine.substring(equalsPos + 1).trim();

				if (key.length() > 0 && current != null)
					current.put(key, val);
			}
		}
	}
}
