/*
 * Turns the property map of a keyboard area into an AreaData, a selector result or a slidable-area
 * result by plugging area-specific hooks into NewBaseParser's parse flow. A map carrying SELECTOR
 * goes to the selector parser with type 4. An AREA_TYPE of 12 goes to a separate
 * NewSlidableAreaParser. Any other map is pre-parsed by NewAreaPreParser, and its merged keys are
 * applied one by one in parserProperty. Nested tags for styles, dimensions, rows and the key
 * template are resolved through the parser set, each with its own copy of the common properties.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.RowData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.NewAreaPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * AreaDataParser
 */
public class NewAreaParser extends NewBaseParser<BaseData> {

    /**
     * Area built by the current default parse; parserProperty writes into it, so newParserData
     * must have run first.
     */
    protected AreaData mAreaData;
    /**
     * What obtainResult returns: the AreaData, a selector result or the slidable parser's result,
     * depending on the branch taken.
     */
    protected BaseData mResultData;
    /**
     * Created for the first slidable area and reused for later ones.
     */
    private NewAreaParser slidableParser;

    public NewAreaParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newPreParser() {
        mPreParser = new NewAreaPreParser(mParserSet);
    }

    /**
     * Parses into this instance with the area defaults and skips the AREA_TYPE check.
     */
    public BaseData getDefultAreaData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        handleDefaultData(map, commonProp);
        return mAreaData;
    }

    public BaseData getSlidableAreaData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        if (slidableParser == null)
            slidableParser = new NewSlidableAreaParser(mParserSet);
        return slidableParser.getParserResult(map, commonProp);
    }

    protected StyleData getStyleData(String styleTag) {
        // Passes a copy, so the nested parse gets its own map rather than this parser's working
        // common properties.
        TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
        return (StyleData) mParserSet.getParserData(9, styleTag, commonProps);
    }


    @Override
    protected void handleSelectData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        mResultData = getSelectData(map, commonProp, 4);
    }

    @Override
    protected void handleSelfData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {
        mResultData = reallyParserResult(map, commonProp);
    }

    @Override
    protected void newParserData() {
        mAreaData = new AreaData();
        mResultData = mAreaData;
    }

    @Override
    protected boolean parserProperty(String key, String value) {
        if (key.equalsIgnoreCase("STYLE")) {

            mAreaData.setStyle(getStyleData(value));

        } else if (key.equalsIgnoreCase("DIMENS")) {

            TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
            mAreaData.setDimens((DimensData) mParserSet.
                    getParserData(8, value, commonProps));

        } else if (key.equalsIgnoreCase("MODE")) {

            InputModeSet modeSet = new BitInputModeSet();
            modeSet.parse(value);
            mAreaData.setInputModeSet(modeSet);
        } else if (key.equalsIgnoreCase("SEPARATOR_STYLE")) {

            mAreaData.setSeparatorStyleData(getStyleData(value));

        } else if (key.equalsIgnoreCase("SEPARATOR_DIMENS")) {

            TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
            mAreaData.setSeparatorDimensData((DimensData) mParserSet.
                    getParserData(8, value, commonProps));

        } else if (key.equalsIgnoreCase("SEPARATOR_LAYOUT")) {
            // Integer.valueOf throws NumberFormatException on a non-numeric value, as it also does
            // for LAYOUT and STYLE_TYPE.
            mAreaData.setSeparatorLayoutType(Integer.valueOf(value));

        } else if (key.equalsIgnoreCase("LAYOUT")) {
            mAreaData.setLayoutType(Integer.valueOf(value));

        } else if (key.equalsIgnoreCase("ROW_SET")) {

            String[] rowTags = SkinUtils.splitString(value, ',');

            if (rowTags != null) {


                ArrayList<RowData> datas = new ArrayList<>();

                for (String s : Arrays.asList(rowTags)) {

                    TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
                    RowData rowData = (RowData) mParserSet.
                            getParserData(5, s, commonProps);

                    // Tags that the parser set cannot resolve are skipped.
                    if (rowData == null) {
                        continue;
                    }

                    // A row with no keys gets the area's key template added. With upper-case keys,
                    // TreeMap order applies KEY_TEMPLATE before ROW_SET, so the template is
                    // already set here.
                    if ((rowData.getKeySet() == null) || rowData.getKeySet().isEmpty())
                        rowData.addKeyData(mAreaData.getKeyAttribute());
                    // Rows that still have no keys are left out.
                    if ((rowData.getKeySet() == null) || rowData.getKeySet().isEmpty())
                        continue;
                    datas.add(rowData);
                }
                // Replaces the row set with the kept rows, which may be an empty list; if the
                // split returns null, the row set is never set.
                mAreaData.setRowSet(datas);
            }
        } else if (key.equalsIgnoreCase("CONTENT")) {

            String[] contents = SkinUtils.splitString(value, ',');
            mAreaData.setContents(new ArrayList<>(Arrays.asList(contents)));

        } else if (key.equalsIgnoreCase("AREA_TYPE")) {

            mAreaData.setAreaType(SkinUtils.getInt(value));

        } else if (key.equalsIgnoreCase("KEY_TEMPLATE")) {

            TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);
            BaseData baseData = (BaseData) mParserSet.
                    getParserData(6, value, commonProps);
            // A result of any other type is ignored, and the key template stays unchanged.
            if (baseData != null && baseData instanceof KeyData)
                mAreaData.setKeyAttribute((KeyData) baseData);

        } else if (key.equalsIgnoreCase("STYLE_TYPE")) {

            // ORs a fixed mask into the parsed number, so "3" becomes 0x5000003.
            mAreaData.setThemeType(Integer.valueOf(value) | 0x5000000);

        } else {
            // Unknown keys return false; the map-walking caller in NewBaseParser ignores this
            // result.
            return false;
        }
        return true;
    }

    @Override
    protected BaseData obtainResult() {
        return mResultData;
    }

    protected BaseData reallyParserResult(TreeMap<String, String> map, TreeMap<String, String> commonProp) {

        // AREA_TYPE is read from the raw map before any pre-parsing, so a value that comes only
        // from the common properties does not select the slidable parser; a non-numeric value
        // throws NumberFormatException.
        if (null != map
                && (null != map.get("AREA_TYPE"))
                && (Integer.valueOf(map.get("AREA_TYPE"))) == 12) {
            return getSlidableAreaData(map, commonProp);
        } else {
            return getDefultAreaData(map, commonProp);
        }
    }
}
