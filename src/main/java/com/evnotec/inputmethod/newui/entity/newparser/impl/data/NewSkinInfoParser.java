/*
 * Fills a SkinInfo from header-style properties such as name, author, version and resolution, with
 * no pre-parser and no selector handling. obtainResult returns null when the filled object reports
 * itself invalid, so callers must handle a missing skin info.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.SkinInfo;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewSkinInfoParser extends NewBaseParser<SkinInfo> {

    /**
     * Protected so subclasses can reach it; newParserData recreates it for each parse.
     */
    protected SkinInfo mThemeInfo;

    @Override
    protected void newParserData() {
        mThemeInfo = new SkinInfo();
    }

    @Override
    protected void newPreParser() {
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {

    }

    @Override
    protected boolean parserProperty(String property, String value) {
        if (property.equalsIgnoreCase("PLATFORM")) {
            mThemeInfo.setPlatform(value);
        } else if (property.equalsIgnoreCase("AUTHOR")) {
            mThemeInfo.setAuthor(value);
        } else if (property.equalsIgnoreCase("NAME")) {
            mThemeInfo.setName(value);
        } else if (property.equalsIgnoreCase("DESCRIPTION")) {
            mThemeInfo.setDescription(value);
        } else if (property.equalsIgnoreCase("VERSION")) {
            // Numeric fields are converted through SkinUtils helpers rather than Integer.valueOf.
            mThemeInfo.setVersion(SkinUtils.getFloat(value));
        } else if (property.equalsIgnoreCase("RESOLUTION")) {
            // For "a,b" the resolution becomes the two-element array {"a", "b"}.
            String[] string = SkinUtils.splitString(value, ',');
            mThemeInfo.setResolution(string);
        } else if (property.equalsIgnoreCase("DEFAULT_RES")) {
            mThemeInfo.setDefaultRes(value);
        } else if (property.equalsIgnoreCase("PREVIEW")) {
            mThemeInfo.setPreviewName(value);
        } else if (property.equalsIgnoreCase("THEME_FROM")) {
            mThemeInfo.setSkinFrom(SkinUtils.getInt(value));
        } else if (property.equalsIgnoreCase("PACKAGE_PATH")) {
            mThemeInfo.setPackagePath(value);
        } else {
            // Unknown names return false so the caller knows they were not consumed.
            return false;
        }

        return true;
    }

    @Override
    protected SkinInfo obtainResult() {
        // SkinInfo decides its own validity, checked only after all properties are applied.
        if (mThemeInfo.isInvalid()) {
            return null;
        } else {
            return mThemeInfo;
        }
    }
}
