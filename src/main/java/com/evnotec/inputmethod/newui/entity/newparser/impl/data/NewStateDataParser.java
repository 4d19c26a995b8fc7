/*
 * Maps state names to style data and returns them in a SparseArray keyed by an int per state. Each
 * value is resolved as a style through the parser set with a copy of the lower common properties,
 * and a null style leaves its slot untouched. Several names share a key, so a later property
 * overwrites an earlier one in the same slot.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;

import java.util.TreeMap;

public class NewStateDataParser extends NewBaseParser<SparseArray<StyleData>> {

    /**
     * Result map; newParserData recreates it for each parse.
     */
    private SparseArray<StyleData> stateStyles;

    public NewStateDataParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        stateStyles = new SparseArray<>();
    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String property, String value) {

        if (property.equalsIgnoreCase("NORMAL")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                // NORMAL, PRESSED, FOCUSED, SELECTED and DISABLED use the single-bit keys 1, 2, 4,
                // 8 and 16.
                stateStyles.put(1, d);
            }
        } else if (property.equalsIgnoreCase("PRESSED")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                stateStyles.put(2, d);
            }
        } else if (property.equalsIgnoreCase("FOCUSED")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                stateStyles.put(4, d);
            }
        } else if (property.equalsIgnoreCase("SELECTED")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                stateStyles.put(8, d);
            }
        } else if (property.equalsIgnoreCase("DISABLED")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                stateStyles.put(16, d);
            }
        } else if (property.equalsIgnoreCase("FIXED")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                // FIXED writes key 2, the slot PRESSED also uses; when both are present, the one
                // parsed later wins.
                stateStyles.put(2, getStyleData(value));
            }
        } else if (property.equalsIgnoreCase("INVALID")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                // INVALID uses key 3, which, unlike the five keys above, is not a single bit.
                stateStyles.put(3, getStyleData(value));
            }
        } else if (property.equalsIgnoreCase("VALID")) {
            StyleData d = getStyleData(value);
            if (d != null) {
                // VALID shares key 1 with NORMAL.
                stateStyles.put(1, getStyleData(value));
            }
        } else {

            return false;
        }

        return true;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {

    }

    @Override
    protected SparseArray<StyleData> obtainResult() {
        // Empty when no state resolved to a style; not null once newParserData has run.
        return stateStyles;
    }

    private StyleData getStyleData(String styleString) {
        // A copy for each lookup so the style parser cannot alter this parser's common properties.
        TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
        return (StyleData) mParserSet.getParserData(9, styleString, childCommProperties);
    }
}
