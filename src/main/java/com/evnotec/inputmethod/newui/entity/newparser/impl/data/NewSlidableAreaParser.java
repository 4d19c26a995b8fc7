/*
 * Extends the area parser with fade styles and dimens for the up and down edges, stored in a
 * SlidableAreaData. Each property goes to NewAreaParser first, and only the names it rejects are
 * tried here. The result is built by the base class's default area handling.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.SlidableAreaData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;

import java.util.TreeMap;

public class NewSlidableAreaParser extends NewAreaParser {

    public NewSlidableAreaParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        // Replaces the base area object so the SlidableAreaData casts below are valid.
        mAreaData = new SlidableAreaData();
    }

    @Override
    protected boolean parserProperty(String property, String value) {
        // Base properties take priority, so a name handled there never reaches the fade checks.
        if (!super.parserProperty(property, value)) {
            if (property.equalsIgnoreCase("UP_FADE_STYLE")) {
                ((SlidableAreaData) mAreaData).setFadeUpStyleData(getStyleData(value));
            } else if (property.equalsIgnoreCase("UP_FADE_DIMENS")) {
                // Dimens are resolved through the parser set with a private copy of the lower
                // common properties, and the result is stored as returned.
                TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
                DimensData fadeUpDimens = (DimensData) mParserSet.getParserData(8, value, childCommProperties);
                ((SlidableAreaData) mAreaData).setFadeUpDimensData(fadeUpDimens);
            } else if (property.equalsIgnoreCase("DOWN_FADE_STYLE")) {
                ((SlidableAreaData) mAreaData).setFadeDownStyleData(getStyleData(value));
            } else if (property.equalsIgnoreCase("DOWN_FADE_DIMENS")) {
                TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
                DimensData fadeDownDimens = (DimensData) mParserSet.getParserData(8, value, childCommProperties);
                ((SlidableAreaData) mAreaData).setFadeDownDimensData(fadeDownDimens);
            } else {
                // Only names that neither this class nor its base knows return false.
                return false;
            }
        }
        return true;
    }

    @Override
    protected BaseData reallyParserResult(TreeMap<String, String> originCommonProperties, TreeMap<String,
            String> targetCommonProperties) {
        // Delegates to the base class's getDefultAreaData for the final result.
        return getDefultAreaData(originCommonProperties, targetCommonProperties);
    }
}
