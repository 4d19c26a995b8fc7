/*
 * Builds a theme's info record from an INI source, either a stream or a file path, by reading its
 * THEME_INFO section and passing those properties to the skin-info parser. Also checks the
 * record's platform and whether its version is supported.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.newparser.impl.data.NewSkinInfoParser;
import com.evnotec.inputmethod.newui.entity.newparser.impl.file.IniParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IFileParser;
import com.evnotec.inputmethod.newui.view.skin.IniFile;

import java.io.InputStream;

/**
 * Only contains the INFO section of theme's description
 */
public class SkinInfo extends BaseInfo {

	public static final float MIN_VERSION_SUPPORT = 4.0f;
	
	/**
	 * The new version theme is only compatible with version before 8.0
	 */
	public static final float MAX_VERSION_SUPPORT = 8.0f;

	
	public static SkinInfo obtain(InputStream is) {

		IniFile lf = new IniFile(is);
		return obtain(lf);
	}
	
	@Override
	public boolean isAndroidPlatform() {
		if (this.mPlatform == null) {
			return false;
		}
		
		return this.mPlatform.equalsIgnoreCase("android");
	}
	
	public static SkinInfo obtain(String path) {
		IniFile lf = new IniFile(null, path, false);

		return obtain(lf);
	}

	/**
	 * Returns null for a missing or damaged file instead of parsing it.
	 */
	public static SkinInfo obtain(IniFile lf) {
		if (lf == null || lf.isDamaged()) {
			return null;
		}

		IFileParser parser = new IniParser();
		return new NewSkinInfoParser().getParserResult(parser.getParserProperties(lf, "THEME_INFO"), null);
	}

	/**
	 * Returns 0 for a version in [4.0, 8.0), -1 below 4.0 and 1 from 8.0 up; for example 7.9 gives
	 * 0 and 8.0 gives 1.
	 */
	public int isValidVersion() {
		if (this.mVersion >= MIN_VERSION_SUPPORT
				&& this.mVersion < MAX_VERSION_SUPPORT) {
			return 0;
		}
		if (this.mVersion < MIN_VERSION_SUPPORT) {
			return -1;
		}
		return 1;
	}

}
