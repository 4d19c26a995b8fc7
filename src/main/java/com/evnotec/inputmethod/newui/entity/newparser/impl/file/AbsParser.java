/*
 * Base for file parsers that stores a tag string and makes subclasses release named file sections.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.file;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IFileParser;

public abstract class AbsParser implements IFileParser {
	protected String mParserTag;

	public AbsParser(String tag) {
		this.mParserTag = tag;
	}

	public AbsParser() {
	}

	protected abstract void freeFile(String name);
}
