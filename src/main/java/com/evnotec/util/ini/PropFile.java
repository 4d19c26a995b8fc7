/*
 * Holds the parsed sections of one property file and merges sections from another file into it. A
 * file built from a null map is marked damaged. Merging from an undamaged file creates the map if
 * needed, copies in the other file's sections and clears the damaged flag. merge replaces whole
 * sections that share a name, while deepMerge combines the keys inside sections both files have.
 */
package com.evnotec.util.ini;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 属性文件实体类
 *
 *
 */
public class PropFile {

	/**
	 * Maps section title to that section's key/value map. It is null only while the file is
	 * damaged and nothing has been merged in.
	 */
	private HashMap<String, HashMap<String, String>> properties;
	private boolean damaged;
	
	public PropFile(HashMap<String, HashMap<String, String>> properties) {
		this.properties = properties;
		// The damaged flag only records whether the map was missing at construction time; an empty
		// map is not treated as damaged.
		damaged = (properties == null);
	}
	
	public boolean merge(PropFile supplyFile) {
		// A damaged source is refused, so its null map is never iterated.
		if (supplyFile == null || supplyFile.isDamaged()) {
			return false;
		}
		if (properties == null) {
			properties = new HashMap<String, HashMap<String,String>>();
		}
		HashMap<String, HashMap<String, String>> supplyProperties = supplyFile.getAllProperties();
		Set<Entry<String, HashMap<String, String>>> set = supplyProperties.entrySet();
		Iterator<Entry<String, HashMap<String, String>>> it = set.iterator();
		while  (it.hasNext()) {
			Entry<String, HashMap<String, String>> item = it.next();
			// The source's inner map is stored by reference, so later edits through either
			// PropFile show up in both.
			properties.put(item.getKey(), item.getValue());
		}
		damaged = false;
		return true;
	}
	
	public boolean deepMerge(PropFile supplyFile) {
		if (supplyFile == null || supplyFile.isDamaged()) {
			return false;
		}
		if (properties == null) {
			properties = new HashMap<String, HashMap<String,String>>();
		}
		HashMap<String, HashMap<String, String>> supplyProperties = supplyFile.getAllProperties();
		Set<Entry<String, HashMap<String, String>>> set = supplyProperties.entrySet();
		Iterator<Entry<String, HashMap<String, String>>> it = set.iterator();
		while  (it.hasNext()) {
			Entry<String, HashMap<String, String>> item = it.next();
			String title = item.getKey();
			// This local shadows the field, which is why the field is reached as this.properties
			// in the loop.
			HashMap<String, String> properties = item.getValue();
			// Example: if this file has [a]{x=1,y=2} and the source has [a]{y=3}, deepMerge gives
			// [a]{x=1,y=3}, whereas merge would give [a]{y=3}.
			if (!this.properties.containsKey(title)) {
				this.properties.put(title, properties);
			} else {
				HashMap<String, String> selfProperties = this.properties.get(title);
				// A null existing section is replaced by the incoming one; a null incoming section
				// leaves an existing section untouched.
				if (selfProperties == null) {
					this.properties.put(title, properties);
				} else if (properties != null) {
					Set<Entry<String, String>> subSet = properties.entrySet();
					Iterator<Entry<String, String>> subIt = subSet.iterator();
					while (subIt.hasNext()) {
						Entry<String, String> subItem = subIt.next();
						// Keys are written into this file's own section map, which may itself be
						// shared with another PropFile from an earlier merge.
						selfProperties.put(subItem.getKey(), subItem.getValue());
					}
				}
			}
		}
		damaged = false;
		return true;
	}
	
	public boolean isDamaged() {
		return damaged;
	}

	public HashMap<String, String> getProperties(String title) {
		if (properties != null) {
			return properties.get(title);
		}
		return null;
	}
	
	/**
	 * Removing sections leaves the damaged flag unchanged.
	 */
	public void freeProperties(String title) {
		if (properties != null) {
			properties.remove(title);
		}
	}
	
	public void freeAllProperties() {
		if (properties != null) {
			properties.clear();
		}
	}
	
	/**
	 * Returns the live map, not a copy, and it can be null for a damaged file.
	 */
	public HashMap<String, HashMap<String, String>> getAllProperties() {
		return properties;
	}
	
}
