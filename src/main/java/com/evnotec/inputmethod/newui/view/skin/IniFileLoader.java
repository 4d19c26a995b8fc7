/*
 * Loads a skin's INI files for one orientation by layering variants under a theme directory, then
 * registers each result through addIniFile. For every name from getIniFileNames, buildPath forms
 * paths for the default and matched resolution directories plus the orientation subdirectory, and
 * the matched file is merged over the default. Landscape results are merged over the stored
 * portrait file, so portrait must be loaded first. mInfo supplies the resolution directories;
 * subclasses supply the names, subdirectories and storage.
 */
package com.evnotec.inputmethod.newui.view.skin;

import android.content.Context;
import android.text.TextUtils;

import com.evnotec.inputmethod.newui.entity.data.BaseInfo;
import com.evnotec.inputmethod.newui.entity.data.SkinInfo;

import java.io.File;

public abstract class IniFileLoader extends AbsDataLoader {
	protected BaseInfo mInfo;
	protected Context mContext;

	public IniFileLoader(Context context) {
		super();
		mContext = context;
	}

	private void setInfo(BaseInfo info) {
		this.mInfo = info;
	}

	protected String getDefaultResolutionDir() {
		return mInfo.getDefaultResDir();
	}

	protected abstract String[] getIniFileNames();

	protected abstract String getLandSubfileDir();

	protected String getMatchedResolutionDir() {
		return mInfo.getMatchedResDir();
	}

	protected abstract String getPortSubfileDir();

	public boolean load(SkinInfo info, String themeDir, boolean isAsset, boolean isLand) {
		// Info is set before the directory check. When landscape is requested and portrait is not
		// loaded yet, portrait loads first; the non-short-circuit '|' runs both loads and returns
		// true if either does.
		setInfo(info);
		if (TextUtils.isEmpty(themeDir)) {
			return false;
		}
		if (isSimpleLoaded(isLand)) {
			return true;
		} else if (isLand && !isSimpleLoaded(false)) {
			return loadFiles(themeDir, isAsset, false) | loadFiles(themeDir, isAsset, true);
		} else {
			return loadFiles(themeDir, isAsset, isLand);
		}
	}

	protected abstract void addIniFile(String fileName, boolean isLand, IniFile iniFile);

	protected abstract IniFile getIniFile(String fileName, boolean isLand);

	/**
	 * Returns false when there are no file names. For each file, sections are layered with later
	 * ones winning: simple default, then local default, simple matched, local matched. The matched
	 * pair is loaded only when the local default and matched paths differ ignoring case.
	 */
	protected boolean loadCommonFiles(String simpleDir, String localDir, boolean isAsset, boolean isLand) {
		String[] defaultFileNames = getIniFileNames();
		if (defaultFileNames == null || defaultFileNames.length == 0) {
			return false;
		}
			StringBuilder simpleFileName = new StringBuilder();
			simpleFileName.append(simpleDir);
			int simpleFileHeadLength = simpleDir.length();
			if (!simpleDir.endsWith(File.separator)) {
				simpleFileName.append(File.separator);
				simpleFileHeadLength += File.separator.length();
			}
			StringBuilder localFileName = new StringBuilder();
			localFileName.append(localDir);
			int localFileHeadLength = localDir.length();
			if (!localDir.endsWith(File.separator)) {
				localFileName.append(File.separator);
				localFileHeadLength += File.separator.length();
			}
			String defaultFile, matchedFile, localDefaultFile, localMattchedFile;
			IniFile currentIniFile, localIniFile, matchedIniFile, localMatchedIniFile;

			for (String fileName : defaultFileNames) {
				defaultFile = buildPath(simpleFileName, fileName, true, isLand, simpleFileHeadLength);
				matchedFile = buildPath(simpleFileName, fileName, false, isLand, simpleFileHeadLength);

				localDefaultFile = buildPath(localFileName, fileName, true, isLand, localFileHeadLength);
				localMattchedFile = buildPath(localFileName, fileName, false, isLand, localFileHeadLength);
				

				currentIniFile = new IniFile(mContext, defaultFile, isAsset);
				localIniFile = new IniFile(mContext, localDefaultFile, isAsset);
				if (localDefaultFile.equalsIgnoreCase(localMattchedFile)) {
					currentIniFile.merge(localIniFile);
				} else {
					matchedIniFile = new IniFile(mContext, matchedFile, isAsset);
					localMatchedIniFile = new IniFile(mContext, localMattchedFile, isAsset);
					currentIniFile.merge(localIniFile);
					matchedIniFile.merge(localMatchedIniFile);
					currentIniFile.merge(matchedIniFile);
				}
				if (isLand) {
					// A damaged combined file is skipped. Otherwise a copy of the portrait file
					// gets the landscape sections merged over it, so portrait-only sections are
					// inherited.
					IniFile portLandIniFile = getIniFile(fileName, false);
					if (currentIniFile.isDamaged()) {
						continue;
					} else {
						IniFile landIniFile = new IniFile(portLandIniFile);
						landIniFile.merge(currentIniFile);
						currentIniFile = landIniFile;
					}
				}
				// Only undamaged files with at least one section are registered.
				if (!currentIniFile.isDamaged() && currentIniFile.mPropertiesMap != null && !currentIniFile.mPropertiesMap.isEmpty()) {
					addIniFile(fileName, isLand, currentIniFile);
				}
			}
			return true;
	}

	/**
	 * Returns false only when getIniFileNames is null; an empty list, or files that fail to load,
	 * still give true.
	 */
	protected boolean loadFiles(String simpleDir, boolean isAsset, boolean isLand) {
		String[] defaultFileNames = getIniFileNames();
		if (defaultFileNames == null) {
			return false;
		}
		StringBuilder fileName = new StringBuilder();
		fileName.append(simpleDir);
		// The head length marks where the directory prefix ends, so buildPath can cut the builder
		// back to it before each path.
		int fileNameheadLength = simpleDir.length();
		if (!simpleDir.endsWith(File.separator)) {
			fileName.append(File.separator);
			fileNameheadLength += File.separator.length();
		}

		String defaultFileName, matchedFileName;
		IniFile currentIniFile, matchedIniFile;
		for (String iniFileName : defaultFileNames) {
			defaultFileName = buildPath(fileName, iniFileName, true, isLand, fileNameheadLength);
			matchedFileName = buildPath(fileName, iniFileName, false, isLand, fileNameheadLength);
			currentIniFile = new IniFile(mContext, defaultFileName, isAsset);
			// When the default and matched paths are equal ignoring case, the file is loaded once.
			if (!defaultFileName.equalsIgnoreCase(matchedFileName)) {
				matchedIniFile = new IniFile(mContext, matchedFileName, isAsset);
				currentIniFile.merge(matchedIniFile);
			}

			// Same portrait layering as in loadCommonFiles.
			if (isLand) {
				IniFile portLandIniFile = getIniFile(iniFileName, false);
				if (currentIniFile.isDamaged()) {
					continue;
				} else {
					IniFile landIniFile = new IniFile(portLandIniFile);
					landIniFile.merge(currentIniFile);
					currentIniFile = landIniFile;
				}
			}
			if (!currentIniFile.isDamaged() && currentIniFile.mPropertiesMap != null && !currentIniFile.mPropertiesMap.isEmpty()) {
				addIniFile(iniFileName, isLand, currentIniFile);
			}
		}
		return true;
	}

	/**
	 * Truncates the shared builder to the prefix, then appends the resolution dir and the
	 * orientation subdir, skipping either when empty. For prefix "skin/", resolution "hdpi", land
	 * subdir "land" and file "a.ini" it gives "skin/hdpi/land/a.ini"; with both dirs empty it
	 * gives "skin/a.ini".
	 */
	private String buildPath(StringBuilder preFix, String fileName, boolean isDefault, boolean isLand, int fileNameheadLength) {
		preFix.delete(fileNameheadLength, preFix.length());
		String tempPath = isDefault ? getDefaultResolutionDir() : getMatchedResolutionDir();

		if (!TextUtils.isEmpty(tempPath)) {
			preFix.append(tempPath);
			preFix.append(File.separator);
		}

		tempPath = isLand ? getLandSubfileDir() : getPortSubfileDir();
		if (!TextUtils.isEmpty(tempPath)) {
			preFix.append(tempPath);
			preFix.append(File.separator);
		}

		preFix.append(fileName);
		return preFix.toString();

	}

}
