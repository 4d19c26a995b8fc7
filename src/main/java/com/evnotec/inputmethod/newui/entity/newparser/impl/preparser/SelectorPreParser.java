/*
 * Pre-parser that expands TEMPLATE references and routes SELECTOR and DIMENS apart from the other
 * properties, which all go to the special map.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.preparser;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;

public class SelectorPreParser extends AbsPreParser {
	private static String[] specialTags = { "SELECTOR", "DIMENS" };

	public SelectorPreParser(IParserSet iParserSet) {
		super(iParserSet);
	}

	protected String[] getBothTags() {
		return null;
	}

	protected String[] getCommonTags() {
		return null;
	}

	protected String[] getSpecialTags() {
		return specialTags;
	}
}
