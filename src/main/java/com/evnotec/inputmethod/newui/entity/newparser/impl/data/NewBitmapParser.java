/*
 * Parses bitmap entries. For a map without SELECTOR, reallyParserResult reads IMG_TYPE, picks a
 * parser class for that bitmap type and hands the whole parse to a new instance of it, keeping
 * that instance's result as its own. Subclasses such as CoverBitmapParser call parserProperty here
 * first for the shared keys like SRC, RECT and PADDING. These keys are written into mBitmapData,
 * which newParserData starts as a NinePatchBitmapData.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.bitmap.BitmapData;
import com.evnotec.inputmethod.newui.entity.data.bitmap.NinePatchBitmapData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewBitmapParser extends NewBaseParser<BitmapData> {

    /**
     * Result of the last parse: the delegate's result on the delegating path, and the data
     * newParserData created on the default path.
     */
    protected BitmapData mBitmapData;

    public NewBitmapParser(IParserSet parserSet) {
        super(parserSet);
    }

    public NewBitmapParser() {
    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    /**
     * A null parser falls back to parsing in this instance with the default flow.
     */
    private BitmapData parseWithParser(NewBitmapParser parser, TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        if (null == parser) {
            return getDefaultData(map, commonProp);
        } else {
            return parser.getParserResult(map, commonProp);
        }
    }

    /**
     * Used by subclasses that parse in place instead of delegating.
     */
    protected BitmapData getDefaultData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        handleDefaultData(map, commonProp);
        return mBitmapData;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {

    }

    @Override
    protected void handleSelfData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        // The delegate's result replaces mBitmapData, so obtainResult returns it.
        mBitmapData = reallyParserResult(map, commonProp);
    }

    @Override
    protected void newParserData() {
        // Created fresh for each parse, so values set during one parse are not carried into the
        // next.
        mBitmapData = new NinePatchBitmapData();
    }

    @Override
    protected boolean parserProperty(String key, String value) {

        if (key.equalsIgnoreCase("SRC")) {

            mBitmapData.setSrcName(value);

        } else if (key.equalsIgnoreCase("DENSITY")) {

            mBitmapData.setDensity(SkinUtils.getInt(value));

        } else if (key.equalsIgnoreCase("RECT")) {

            // A value such as "0,0,10,10" is split on commas and stored as strings.
            mBitmapData.setRectStrings(SkinUtils.splitString(value, ','));

        } else if (key.equalsIgnoreCase("ALPHA")) {

            // A non-numeric ALPHA throws NumberFormatException, whereas a non-numeric IMG_TYPE in
            // reallyParserResult falls back to NORMAL.
            mBitmapData.setAlpha(Integer.valueOf(value));

        } else if (key.equalsIgnoreCase("PADDING")) {
            mBitmapData.setPadding(SkinUtils.splitInt(value, ','));

        } else if (key.equalsIgnoreCase("IMG_TYPE")) {
            mBitmapData.setImageType(SkinUtils.getInt(value));

        } else {
            // 说明parserSearch没有找到传进来的KEY
            return false;
        }
        return true;
    }

    protected BitmapData reallyParserResult(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        // IMG_TYPE is read from the raw map only; a missing or non-numeric value keeps the NORMAL
        // type.
        BitmapData.BitmapDataType type = BitmapData.BitmapDataType.NORMAL;
        if (map != null) {
            String strType = map.get("IMG_TYPE");
            if (strType != null) {
                try {
                    type = BitmapData.BitmapDataType.create(Integer.valueOf(strType));
                } catch (NumberFormatException e) {

                }
            }
        }

        NewBitmapParser bitmapParser = null;

        // NORMAL, LEFT and RIGHT share the nine-patch parser; every case assigns a new parser, so
        // each call builds its delegate afresh.
        switch (type) {
            case NORMAL: {
                bitmapParser = new NinePatchBitmapDataParser(mParserSet);
                break;
            }
            case LEFT: {
                bitmapParser = new NinePatchBitmapDataParser(mParserSet);
                break;
            }
            case RIGHT: {
                bitmapParser = new NinePatchBitmapDataParser(mParserSet);
                break;
            }
            case TILE_9_PATCH: {
                bitmapParser = new TileNinePatchBitmapDataParser(mParserSet);
                break;
            }
            case COVER: {
                bitmapParser = new CoverBitmapParser(mParserSet);
                break;
            }
            case TILE: {
                bitmapParser = new TileBitmapDataParser(mParserSet);
                break;
            }
            default: {
                bitmapParser = new NewBitmapParser(mParserSet);
                break;
            }
        }

        return parseWithParser(bitmapParser, map, commonProp);
    }

    @Override
    protected BitmapData obtainResult() {
        return mBitmapData;
    }
}
