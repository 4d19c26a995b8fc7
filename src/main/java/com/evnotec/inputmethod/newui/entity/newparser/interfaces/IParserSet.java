/*
 * Supplies named property maps and data objects built from a type code, a name and properties.
 */
package com.evnotec.inputmethod.newui.entity.newparser.interfaces;

import java.util.TreeMap;

public abstract interface IParserSet {
    public abstract TreeMap<String, String> getParserProperties(String name);
    public abstract Object getParserData(int type, String name, TreeMap<String, String> properties);
}
