/*
 * Keeps parsed INI files in static maps keyed by file name: one pair for theme files, one pair for
 * layout files, and one map for symbol files. Within each pair, the isMin flag selects the dark
 * map on add and remove. Lookups with isMin check the dark map first and fall back to the normal
 * one. Maps are created on first add and are shared by all callers through static fields.
 */
package com.evnotec.inputmethod.newui.view.skin;

import java.util.TreeMap;

public class IniFilePool {
	private static TreeMap<String, IniFile> themeIniFiles;
	private static TreeMap<String, IniFile> darkThemeIniFiles;

	private static TreeMap<String, IniFile> layoutIniFiles;
	private static TreeMap<String, IniFile> darkLayoutIniFiles;

	private static TreeMap<String, IniFile> symbolIniFiles;

	/**
	 * Null files are ignored, and a repeated name replaces the earlier entry.
	 */
	public static void addLayoutIniFile(String fileName, IniFile iniFile, boolean isMin) {
		if (iniFile == null) {
			return;
		}
		if (isMin) {
			if (darkLayoutIniFiles == null) {
				darkLayoutIniFiles = new TreeMap<String, IniFile>();
			}
			darkLayoutIniFiles.put(fileName, iniFile);
		} else {
			if (layoutIniFiles == null) {
				layoutIniFiles = new TreeMap<String, IniFile>();
			}
			layoutIniFiles.put(fileName, iniFile);
		}
	}

	public static void addSymbolIniFile(String fileName, IniFile iniFile) {
		if (symbolIniFiles == null) {
			symbolIniFiles = new TreeMap<String, IniFile>();
		}
		symbolIniFiles.put(fileName, iniFile);
	}

	public static void addThemeIniFile(String fileName, IniFile iniFile, boolean isMin) {
		if (iniFile == null) {
			return;
		}
		if (isMin) {
			if (darkThemeIniFiles == null) {
				darkThemeIniFiles = new TreeMap<String, IniFile>();
			}
			darkThemeIniFiles.put(fileName, iniFile);
		} else {
			if (themeIniFiles == null) {
				themeIniFiles = new TreeMap<String, IniFile>();
			}
			themeIniFiles.put(fileName, iniFile);
		}
	}

	/**
	 * Empties both maps but keeps them, unlike clearSymbolIniFile, which drops its map.
	 */
	public static void clearLayoutIniFile() {
		if (darkLayoutIniFiles != null) {
			darkLayoutIniFiles.clear();
		}
		if (layoutIniFiles != null) {
			layoutIniFiles.clear();
		}
	}

	public static void clearSymbolIniFile() {
		if (symbolIniFiles != null) {
			symbolIniFiles.clear();
			symbolIniFiles = null;
		}
	}

	public static void clearThemeIniFile() {
		if (darkThemeIniFiles != null) {
			darkThemeIniFiles.clear();
		}
		if (themeIniFiles != null) {
			themeIniFiles.clear();
		}
	}

	/**
	 * With isMin true and only a normal entry for a name, the normal file is returned; the result
	 * is null only when neither map has the name. fileName must be non-null, since a TreeMap with
	 * natural ordering rejects null keys.
	 */
	public static IniFile getIniFile(String fileName, boolean isMin, TreeMap<String, IniFile> normalFiles, TreeMap<String, IniFile> minFiles) {
		IniFile iniFile = null;
		if (isMin && minFiles != null) {
			iniFile = minFiles.get(fileName);
		}
		if (iniFile == null && normalFiles != null) {
			iniFile = normalFiles.get(fileName);
		}
		return iniFile;
	}

	public static IniFile getLayoutIniFile(String fileName, boolean isMin) {
		return getIniFile(fileName, isMin, layoutIniFiles, darkLayoutIniFiles);
	}

	public static IniFile getSymbolIniFile(String fileName) {
		if (symbolIniFiles == null) {
			return null;
		}
		return symbolIniFiles.get(fileName);
	}

	public static IniFile getThemeIniFile(String fileName, boolean isMin) {
		return getIniFile(fileName, isMin, themeIniFiles, darkThemeIniFiles);
	}

	/**
	 * Removes from only the dark map or only the normal map, so after a min entry is removed a min
	 * lookup can still find the normal file.
	 */
	public static void removeLayoutIniFile(String fileName, boolean isMin) {
		if (isMin && darkLayoutIniFiles != null) {
			darkLayoutIniFiles.remove(fileName);
		}
		if (!isMin && layoutIniFiles != null) {
			layoutIniFiles.remove(fileName);
		}
	}

	/**
	 * Drops the map once it is empty, so getSymbolIniFile then returns null without a lookup.
	 */
	public static void removeSymbolIniFile(String fileName) {
		if (symbolIniFiles != null) {
			symbolIniFiles.remove(fileName);
			if (symbolIniFiles.isEmpty()) {
				symbolIniFiles = null;
			}
		}
	}

	public static void removeThemeIniFile(String fileName, boolean isMin) {
		if (isMin && darkThemeIniFiles != null) {
			darkThemeIniFiles.remove(fileName);
		}
		if (!isMin && themeIniFiles != null) {
			themeIniFiles.remove(fileName);
		}
	}

}
