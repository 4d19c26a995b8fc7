/*
 * Reads a layout section into LayoutData. The composing, candidate, keyboard, style and dimens
 * values are stored as raw strings and are not resolved here, while numeric tags are parsed on the
 * spot. HCR and HCR_RECT are accepted but dropped, and any other tag returns false.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.LayoutData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewLayoutParser extends NewBaseParser<LayoutData> {

    private LayoutData layoutData;

    @Override
    protected void newParserData() {
        layoutData = new LayoutData();
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {

    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String tag, String value) {
        if (tag.equalsIgnoreCase("NAME")) {
            layoutData.setName(value);
        } else if (tag.equalsIgnoreCase("COMP")) {
            layoutData.setComposingTag(value);
        } else if (tag.equalsIgnoreCase("CAND")) {
            layoutData.setCandidateStr(value);
        } else if (tag.equalsIgnoreCase("KEYBOARD")) {
            layoutData.setKeyboardStr(value);
        } else if (tag.equalsIgnoreCase("STYLE")) {
            layoutData.setStyleStr(value);
        } else if (tag.equalsIgnoreCase("DIMENS")) {
            layoutData.setDimensStr(value);
        } else if (tag.equalsIgnoreCase("LAYOUT")) {
            // Integer.valueOf throws NumberFormatException on non-numeric input; this holds for
            // every Integer.valueOf tag below.
            layoutData.setLayoutType(Integer.valueOf(value));
        } else if (tag.equalsIgnoreCase("HCR")) {
            // recognised, but not used
        } else if (tag.equalsIgnoreCase("STYLE_COVER")) {
            layoutData.setStyleCover(Integer.valueOf(value));
        } else if (tag.equalsIgnoreCase("HCR_RECT")) {
            // recognised, but not used
        } else if (tag.equalsIgnoreCase("BASELINE_HEIGHT")) {
            // The baseline height is the only fractional value here, and it is read through
            // SkinUtils.getFloat.
            layoutData.setBaseLineHeight(SkinUtils.getFloat(value));
        } else if (tag.equalsIgnoreCase("MULTITOUCH")) {
            // Only the value 1 turns multi-touch on; 0, 2 or any other number turns it off.
            layoutData.setMultiTouchSupport(Integer.valueOf(value) == 1);
        } else if (tag.equalsIgnoreCase("MODE")) {
            InputModeSet modeSet = new BitInputModeSet();
            // The outcome of parse is not checked, so the mode set is stored either way.
            modeSet.parse(value);
            layoutData.setInputModeSet(modeSet);
        } else if (tag.equalsIgnoreCase("STYLE_TYPE")) {
            // The parsed number gets the 0x10000000 bit set: "3" gives 0x10000003.
            int layoutType = Integer.valueOf(value) | 0x10000000;
            layoutData.setThemeType(layoutType);
        } else if (tag.equalsIgnoreCase("PREINPUT_TEXT_SUPPORT")) {
            layoutData.setPreinputTextSupport(Integer.valueOf(value));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected LayoutData obtainResult() {
        return layoutData;
    }
}
