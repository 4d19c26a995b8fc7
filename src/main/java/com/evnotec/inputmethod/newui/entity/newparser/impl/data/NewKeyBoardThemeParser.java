/*
 * Reads a keyboard theme section into CommonThemeData: a list of type numbers, a style looked up
 * through the shared IParserSet, and an image color. newPreParser and handleSelectData are empty,
 * so this class installs no pre-parser and does nothing with selection data. Any other tag returns
 * false.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.CommonThemeData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewKeyBoardThemeParser extends NewBaseParser<CommonThemeData> {

    /**
     * A fresh instance is created by newParserData and returned as the result.
     */
    private CommonThemeData themeData;

    public NewKeyBoardThemeParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        themeData = new CommonThemeData();
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {

    }

    @Override
    protected void newPreParser() {

    }

    @Override
    protected boolean parserProperty(String tag, String value) {
        if (tag.equalsIgnoreCase("TYPE")) {
            // TYPE may list several numbers separated by commas, and all of them are stored.
            themeData.setTypeAttr(SkinUtils.splitInt(value, ','));
        } else if (tag.equalsIgnoreCase("STYLE")) {
            TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
            // The style lookup gets a copy of the lowercase common properties. Its result is cast
            // to StyleData and passed on without a null check.
            StyleData styleData = (StyleData) mParserSet.getParserData(9, value, commonProperties);
            themeData.setStyleData(styleData);
        } else if (tag.equalsIgnoreCase("IMAGE_COLOR")) {
            themeData.setImageColor(SkinUtils.getColor(value));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected CommonThemeData obtainResult() {
        return themeData;
    }

}
