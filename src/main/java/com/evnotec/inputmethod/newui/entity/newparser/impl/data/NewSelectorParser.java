/*
 * Builds a SelectorData. A DIMENS value becomes its dimens, and each name in a comma-separated
 * SELECTOR list is parsed with the type held in dataType and added as a tagged child. The caller
 * sets dataType through setDataType before parsing; otherwise it stays 0 and that type is passed
 * to the parser set. handleSelectData defers to the base class's default handling.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.SelectorPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewSelectorParser extends NewBaseParser<SelectorData> {

    private SelectorData selectorData;

    /**
     * Parser type used for every SELECTOR child; it is set by the caller, not read from the data.
     */
    private int dataType;

    public NewSelectorParser(IParserSet parserSet) {
        // Stores the parser set directly instead of calling the one-argument base constructor.
        this.mParserSet = parserSet;
    }

    @Override
    protected void newPreParser() {
        mPreParser = new SelectorPreParser(mParserSet);
    }

    @Override
    protected void newParserData() {
        selectorData = new SelectorData();
    }

    @Override
    protected boolean parserProperty(String property, String value) {
        if (property.equalsIgnoreCase("DIMENS")) {
            TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
            DimensData dimens = (DimensData) mParserSet.getParserData(8, value, childCommProperties);
            selectorData.setDimens(dimens);
        } else if (property.equalsIgnoreCase("SELECTOR")) {
            String[] selectorsString = SkinUtils.splitString(value, ',');
            // Skips the loop if splitString returns null; an empty array simply adds nothing.
            if (selectorsString != null) {
                for (String string : selectorsString) {
                    // A fresh copy for each child keeps one child's changes to the common
                    // properties away from the next child.
                    TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
                    BaseData childData = (BaseData) mParserSet.getParserData(dataType, string, childCommProperties);
                    if (childData != null) {
                        // Each child is tagged with the name it was resolved from; for "x,y" the
                        // second child gets the tag "y".
                        childData.setTag(string);
                        selectorData.addData(childData);
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {
        // Unlike the parsers with an empty override, selector data goes through the base class's
        // default handling.
        handleDefaultData(originCommonProperties, targetCommonProperties);
    }

    public void setDataType(int type) {
        this.dataType = type;
    }

    @Override
    protected SelectorData obtainResult() {
        return selectorData;
    }
}
