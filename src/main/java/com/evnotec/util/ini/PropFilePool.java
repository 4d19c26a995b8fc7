/*
 * Keeps PropFile objects in a map keyed by title so they can be stored, looked up and released by
 * name. Empty titles and null files are ignored when adding, and an empty title returns null on
 * lookup.
 */
package com.evnotec.util.ini;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 属性文件池
 *
 *
 */
public class PropFilePool {

	private HashMap<String, PropFile> propFiles;
	
	public PropFilePool() {
		propFiles = new HashMap<String, PropFile>();
	}
	
	public void addPropFile(String title, PropFile propFile) {
		if (TextUtils.isEmpty(title) || propFile == null) {
			return;
		}
		// Adding under an existing title replaces the earlier file.
		propFiles.put(title, propFile);
	}
	
	public void clearPropFile(String title) {
		propFiles.remove(title);
	}
	
	public void clearAllPropFile() {
		propFiles.clear();
	}
	
	public PropFile getPropFile(String title) {
		if (TextUtils.isEmpty(title)) {
			return null;
		}
		return propFiles.get(title);
	}
	
}
