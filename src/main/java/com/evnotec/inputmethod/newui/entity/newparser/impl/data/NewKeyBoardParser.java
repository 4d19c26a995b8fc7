/*
 * Builds a KeyboardData from a keyboard section. STYLE, DIMENS and AREA_SET values are resolved
 * through the shared IParserSet, and numeric tags are stored directly. Each nested lookup gets its
 * own copy of the lowercase common properties. obtainResult returns resultData: newParserData
 * points it at the fresh KeyboardData, and handleSelectData may replace it with whatever
 * getSelectData returns.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyboardData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class NewKeyBoardParser extends NewBaseParser<BaseData> {

    private KeyboardData keyboardData;
    /**
     * The value obtainResult returns. It starts as keyboardData and is reassigned only by
     * handleSelectData.
     */
    private BaseData resultData;

    public NewKeyBoardParser(IParserSet parserSet) {
        super(parserSet);
    }

    public NewKeyBoardParser() {
    }

    @Override
    protected void newParserData() {
        keyboardData = new KeyboardData();
        resultData = keyboardData;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {
        // After this call, obtainResult returns whatever getSelectData gives, which is not
        // necessarily keyboardData.
        resultData = getSelectData(mCommonProper, propertyMap, 2);
    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String propertyTag, String propertyValue) {
        // SELECTOR is taken without any effect here and is still reported as handled by the final
        // return true.
        if (!propertyTag.equalsIgnoreCase("SELECTOR")) {
            if (propertyTag.equalsIgnoreCase("STYLE")) {
                TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                // The lookup result is cast to StyleData and passed to setStyle without a null
                // check.
                StyleData styleData = (StyleData) mParserSet.getParserData(9, propertyValue, commonProperties);
                keyboardData.setStyle(styleData);
            } else if (propertyTag.equalsIgnoreCase("DIMENS")) {
                TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                DimensData dimensData = (DimensData) mParserSet.getParserData(8, propertyValue, commonProperties);
                keyboardData.setDimens(dimensData);
            } else if (propertyTag.equalsIgnoreCase("LAYOUT")) {
                // Integer.valueOf throws NumberFormatException on a non-numeric value; this
                // applies to LAYOUT, TYPE and STYLE_TYPE alike.
                keyboardData.setLayoutType(Integer.valueOf(propertyValue));
            } else if (propertyTag.equalsIgnoreCase("TYPE")) {
                keyboardData.setKeyboardDataType(Integer.valueOf(propertyValue));
            } else if (propertyTag.equalsIgnoreCase("AREA_SET")) {
                String[] areaDataStrings = SkinUtils.splitString(propertyValue, ',');
                ArrayList<BaseData> areaSet = new ArrayList<BaseData>();
                // Areas keep the order of the list, and null lookups are dropped. Each AREA_SET
                // tag replaces the whole area list rather than adding to it.
                for (int i = 0; i < areaDataStrings.length; i++) {
                    TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                    BaseData areaData = (BaseData) mParserSet.getParserData(4, areaDataStrings[i], commonProperties);
                    if (areaData != null) {
                        areaSet.add(areaData);
                    }
                }
                keyboardData.setAreaSet(areaSet);
            } else if (propertyTag.equalsIgnoreCase("MODE")) {
                InputModeSet modeSet = new BitInputModeSet();
                // The result of parse is not checked, so the mode set is stored either way.
                modeSet.parse(propertyValue);
                keyboardData.setInputModeSet(modeSet);
            } else if (propertyTag.equalsIgnoreCase("STYLE_TYPE")) {
                // The theme type is the parsed number with the 0x3000000 bits set: "5" gives
                // 0x3000005.
                int type = Integer.valueOf(propertyValue) | 0x3000000;
                keyboardData.setThemeType(type);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected BaseData obtainResult() {
        return resultData;
    }
}
