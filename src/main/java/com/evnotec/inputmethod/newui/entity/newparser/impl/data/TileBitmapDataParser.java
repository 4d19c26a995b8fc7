/*
 * Parses tiled bitmap data. NewBitmapParser handles the common bitmap properties, this class adds
 * only the tile mode, and the base class's default bitmap handling builds the result.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.data.bitmap.TileBitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class TileBitmapDataParser extends NewBitmapParser {

    public TileBitmapDataParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        // Makes mBitmapData a TileBitmapData so the cast on TILE_MODE holds.
        mBitmapData = new TileBitmapData();
    }

    @Override
    protected boolean parserProperty(String property, String value) {

        // Base properties win, so TILE_MODE is checked only after the base rejects a name.
        if (super.parserProperty(property, value)) {
            return true;
        }

        if (property.equalsIgnoreCase("TILE_MODE")) {
            // Converted with SkinUtils.getInt and passed straight to the data object.
            int tileMode = SkinUtils.getInt(value);
            ((TileBitmapData) mBitmapData).setTileMode(tileMode);
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected BitmapData reallyParserResult(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {
        // Same default result path as the nine-patch parser.
        return getDefaultData(originCommonProperties, targetCommonProperties);
    }

}
