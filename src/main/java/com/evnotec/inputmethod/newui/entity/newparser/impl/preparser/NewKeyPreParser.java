/*
 * Pre-parser that expands both TEMPLATE and KEY_TEMPLATE references and routes a fixed list of
 * tags apart from the remaining properties.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.preparser;

import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;

public class NewKeyPreParser extends AbsPreParser {
	private static String[] levelTags = { "TEMPLATE", "KEY_TEMPLATE" };

	private static String[] specialTags = { "RESPONCE_TYPE", "FUN_TYPE",
			"STYLE_TYPE", "MODE", "SUB_KEY", "SCRIPT_KEY", "BACK_STATE",
			"DIMENS", "TYPE" };

	public NewKeyPreParser(IParserSet iParserSet) {
		super(iParserSet);
	}

	/**
	 * TEMPLATE is expanded fully before KEY_TEMPLATE, and on clashes the values already present
	 * are kept.
	 */
	public String[] getLevelProps() {
		return levelTags;
	}

	protected String[] getSpecialTags() {
		return specialTags;
	}

	protected String[] getBothTags() {
		return null;
	}

	protected String[] getCommonTags() {
		return null;
	}
}
