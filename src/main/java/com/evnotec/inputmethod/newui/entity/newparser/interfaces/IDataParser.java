/*
 * Builds a result of type E from one property map and the common properties shared with it.
 */
package com.evnotec.inputmethod.newui.entity.newparser.interfaces;

import java.util.TreeMap;

public abstract interface IDataParser<E> {
	public abstract E getParserResult(TreeMap<String, String> map,
			TreeMap<String, String> commonProp);
}
