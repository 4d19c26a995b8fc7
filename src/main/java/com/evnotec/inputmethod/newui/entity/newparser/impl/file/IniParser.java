/*
 * Reads named property sections from an IniFile. Lookups return null for a null or damaged file
 * instead of reading it. getParserProperties casts any BaseFile to IniFile, so the caller must
 * pass an IniFile.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.file;

import com.evnotec.inputmethod.newui.view.skin.BaseFile;
import com.evnotec.inputmethod.newui.view.skin.IniFile;

import java.util.TreeMap;

public class IniParser extends AbsParser {
	protected IniFile mParserFile;

	public IniParser(IniFile file, String tag) {
		super(tag);
		this.mParserFile = file;
	}

	public IniParser() {
	}

	/**
	 * Frees from the file given at construction, unlike freeIniProperties, which frees from its
	 * argument and ignores mParserFile.
	 */
	protected void freeFile(String name) {
		if (this.mParserFile != null)
			this.mParserFile.freeProperties(name);
	}

	public void freeIniProperties(BaseFile file, String name) {
		if (file != null)
			((IniFile) file).freeProperties(name);
	}

	public TreeMap<String, String> getParserProperties(BaseFile file, String name) {
		return getProperties((IniFile) file, name);
	}

	public TreeMap<String, String> getProperties(IniFile file, String name) {
		if ((file == null) || (file.isDamaged()))
			return null;
		return file.getProperties(name);
	}
}
