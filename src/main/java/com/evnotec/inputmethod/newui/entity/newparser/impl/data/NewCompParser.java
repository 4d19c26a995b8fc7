/*
 * Parses the composing-area settings into a ComposingData. The background image and colour go into
 * one background StyleData, while the text size and text colours go into foreground StyleData
 * objects keyed by state codes 1, 2 and 3. DIMENS is resolved as a nested tag through the parser
 * set. The two getOrCreate helpers create the style objects lazily, so several keys aimed at the
 * same style fill one shared object.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.ComposingData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewCompParser extends NewBaseParser<ComposingData> {
    /**
     * Replaced by newParserData on each parse, so styles from an earlier parse are not reused.
     */
    private ComposingData composingData;

    public NewCompParser(IParserSet parserSet) {
        super(parserSet);
    }


    public NewCompParser() {
    }


    @Override
    protected void newParserData() {
        composingData = new ComposingData();
    }


    /**
     * Returns the existing background style or attaches a new empty one, so IMAGE and BG_COLOR end
     * up on the same object whichever comes first.
     */
    private StyleData getOrCreateBackgroundStyle(ComposingData composingData) {
        StyleData styleData = composingData.getBackgroundStyle();
        if (styleData == null) {
            styleData = new StyleData();
            composingData.setBackgroundStyle(styleData);
        }
        return styleData;
    }

    /**
     * Works per state code: TEXT_SIZE and COMPOSING_TEXT_COLOR_VALID both target state 1, so
     * whichever key comes first creates the style and the second sets its field on that same
     * object.
     */
    private StyleData getOrCreateForegroundStyle(ComposingData composingData, int stateCode) {
        StyleData styleData = composingData.getExactForegroundStyle(stateCode);
        if (styleData == null) {
            styleData = new StyleData();
            composingData.setForegroundStyle(stateCode, styleData);
        }
        return styleData;
    }

    @Override
    protected boolean parserProperty(String key, String value) {
        if (key.equalsIgnoreCase("TEXT_SIZE")) {
            StyleData styleData = getOrCreateForegroundStyle(composingData, 1);
            styleData.setTextSize(value);
        } else if (key.equalsIgnoreCase("IMAGE")) {
            StyleData styleData = getOrCreateBackgroundStyle(composingData);
            styleData.setImageTag(value);
        } else if (key.equalsIgnoreCase("BG_COLOR")) {
            StyleData styleData = getOrCreateBackgroundStyle(composingData);

            styleData.setBgColor(SkinUtils.getColor(value));
        } else if (key.equalsIgnoreCase("COMPOSING_TEXT_COLOR_FIXED")) {
            // The FIXED colour goes to state 2 and INVALID to state 3, each with its own style
            // object.
            StyleData styleData = getOrCreateForegroundStyle(composingData, 2);

            styleData.setTextColor(SkinUtils.getColor(value));
        } else if (key.equalsIgnoreCase("COMPOSING_TEXT_COLOR_VALID")) {
            StyleData styleData = getOrCreateForegroundStyle(composingData, 1);

            styleData.setTextColor(SkinUtils.getColor(value));
        } else if (key.equalsIgnoreCase("COMPOSING_TEXT_COLOR_INVALID")) {
            StyleData styleData = getOrCreateForegroundStyle(composingData, 3);

            styleData.setTextColor(SkinUtils.getColor(value));
        } else if (key.equalsIgnoreCase("DIMENS")) {
            TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
            composingData.setDimens((DimensData) mParserSet.getParserData(8, value, commonProps));
        } else {
            // Unknown keys return false and create no styles.
            return false;
        }
        return true;
    }

    @Override
    protected ComposingData obtainResult() {
        return composingData;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {

    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }
}
