/*
 * Parses nine-patch bitmap data. NewBitmapParser tries each property first, and this class handles
 * only the horizontal and vertical divider lists. The result comes from the base class's default
 * bitmap handling.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.data.bitmap.NinePatchBitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NinePatchBitmapDataParser extends NewBitmapParser {

    public NinePatchBitmapDataParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        // Makes mBitmapData the NinePatchBitmapData that the casts below require.
        mBitmapData = new NinePatchBitmapData();
    }

    @Override
    protected boolean parserProperty(String property, String value) {

        // Names the base handles return at once, so X_DIVS and Y_DIVS are reached only when the
        // base rejects the name.
        if (super.parserProperty(property, value)) {
            return true;
        }

        // Divider lists are stored as split strings with no numeric conversion, so "2,10" becomes
        // {"2", "10"}.
        if (property.equalsIgnoreCase("X_DIVS")) {
            ((NinePatchBitmapData) mBitmapData).setXDivs(SkinUtils.splitString(value, ','));
        } else if (property.equalsIgnoreCase("Y_DIVS")) {
            ((NinePatchBitmapData) mBitmapData).setYDivs(SkinUtils.splitString(value, ','));
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected BitmapData reallyParserResult(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {
        return getDefaultData(originCommonProperties, targetCommonProperties);
    }
}
