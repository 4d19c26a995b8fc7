/*
 * Parses a bitmap entry with an extra IMG_SET key that lists other bitmap tags, and builds a
 * CoverBitmapData holding the usual bitmap fields plus an array of inner bitmaps. Shared keys go
 * to NewBitmapParser first. Each listed tag is resolved to its properties through the parser set
 * and then parsed by a plain NewBitmapParser.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.data.bitmap.CoverBitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

/**
 * CoverBitmapDataParser
 * 封面专用解析器NOTE:(唯一特殊的地方)
 */
public class CoverBitmapParser extends NewBitmapParser {



    public CoverBitmapParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        // Must be a CoverBitmapData, because the IMG_SET branch casts mBitmapData to that type.
        mBitmapData = new CoverBitmapData();
    }

    @Override
    protected boolean parserProperty(String key, String value) {
        if (super.parserProperty(key, value)) {
            return true;
        } else if (key.equalsIgnoreCase("IMG_SET")) {

            String[] set = SkinUtils.splitString(value, ',');

            if (set != null && set.length != 0) {
                int size = set.length;
                BitmapData[] bitmapDatas = new BitmapData[size];
                NewBaseParser<BitmapData> newBaseParser = new NewBitmapParser(mParserSet);
                for (int i = 0; i < size; i++) {
                    bitmapDatas[i] = newBaseParser.getParserResult(mParserSet.getParserProperties(set[i]));
                }
                ((CoverBitmapData) mBitmapData).setInnerBitmapDatas(bitmapDatas);
            }
            // An empty or missing list still counts as handled; the inner bitmap array is then
            // left unset.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected BitmapData reallyParserResult(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        // Parses directly in this instance instead of using NewBitmapParser's IMG_TYPE dispatch,
        // which picks CoverBitmapParser for COVER and so would create one cover parser inside
        // another.
        return getDefaultData(map, commonProp);
    }
}
