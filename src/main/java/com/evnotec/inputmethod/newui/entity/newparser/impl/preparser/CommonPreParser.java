/*
 * Pre-parser with no tag lists, so after TEMPLATE expansion every property is copied into the
 * common map only.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.preparser;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;

public class CommonPreParser extends AbsPreParser {
	public CommonPreParser(IParserSet iParserSet) {
		super(iParserSet);
	}

	protected String[] getBothTags() {
		return null;
	}

	protected String[] getCommonTags() {
		return null;
	}

	protected String[] getSpecialTags() {
		return null;
	}
}
