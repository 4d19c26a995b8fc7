/*
 * Reads and frees named property sections of a BaseFile, given the file and the section name.
 */
package com.evnotec.inputmethod.newui.entity.newparser.interfaces;

import com.evnotec.inputmethod.newui.view.skin.BaseFile;

import java.util.TreeMap;

public abstract interface IFileParser {
	public abstract void freeIniProperties(BaseFile file,
			String name);

	public abstract TreeMap<String, String> getParserProperties(
			BaseFile file, String name);
}
