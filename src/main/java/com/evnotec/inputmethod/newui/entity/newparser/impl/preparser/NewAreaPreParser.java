/*
 * Pre-parser whose only tag list marks KEY_TEMPLATE, so all properties go to the common map and a
 * KEY_TEMPLATE value is also copied to the special map.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.preparser;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;

public class NewAreaPreParser extends AbsPreParser {
	private static String[] bothTags = { "KEY_TEMPLATE" };

	public NewAreaPreParser(IParserSet iParserSet) {
		super(iParserSet);
	}

	protected String[] getBothTags() {
		return bothTags;
	}

	protected String[] getCommonTags() {
		return null;
	}

	protected String[] getSpecialTags() {
		return null;
	}
}
