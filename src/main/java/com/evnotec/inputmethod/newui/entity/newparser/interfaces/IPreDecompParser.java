/*
 * Splits one item's properties, plus fallback values, into common and special maps that the caller
 * supplies and then reads.
 */
package com.evnotec.inputmethod.newui.entity.newparser.interfaces;

import java.util.TreeMap;

public abstract interface IPreDecompParser {
	public abstract void preProps(TreeMap<String, String> properties,
			TreeMap<String, String> fallbackProps,
			TreeMap<String, String> commonProps,
			TreeMap<String, String> specialProps);
}
