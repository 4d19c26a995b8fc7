/*
 * Builds a RowData from a row's property/value pairs. Each key, style or dimens name it references
 * is passed to the shared parser set, and the object that comes back is attached to the row. Every
 * child lookup gets its own copy of mLowerCommonProperties, so changes a child parser makes to its
 * common properties do not reach the row or its siblings. Selectors found in KEY_SET are
 * remembered, and once parsing ends obtainResult puts the row's layout type on them, so LAYOUT may
 * come before or after KEY_SET.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.AreaData;
import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.RowData;
import com.evnotec.inputmethod.newui.entity.data.SelectorData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.NewAreaPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class NewRowParser extends NewBaseParser<RowData> {

    /**
     * Result object; newParserData replaces it, together with selectors, at the start of each
     * parse.
     */
    private RowData rowData;

    /**
     * SelectorData entries found among the KEY_SET children, kept so obtainResult can give them
     * the row's final layout type.
     */
    private ArrayList<SelectorData> selectors;

    public NewRowParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        rowData = new RowData();
        selectors = new ArrayList<>();
    }

    @Override
    protected void newPreParser() {
        mPreParser = new NewAreaPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String property, String value) {
        if (property.equalsIgnoreCase("LAYOUT")) {
            // Integer.valueOf throws NumberFormatException for a non-numeric value.
            rowData.setLayoutType(Integer.valueOf(value));
        } else if (property.equalsIgnoreCase("KEY_SET")) {
            // For "a,b,c" this gives three names, each looked up on its own; a name whose lookup
            // returns null is dropped, so the key set can be shorter than the list.
            String[] keys = SkinUtils.splitString(value, ',');
            ArrayList<BaseData> subKeys = new ArrayList<>();
            for (String k : keys) {
                TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
                BaseData subKey = (BaseData) mParserSet.getParserData(6, k, childCommProperties);
                if (subKey != null) {
                    if (subKey instanceof SelectorData) {
                        selectors.add((SelectorData) subKey);
                    }
                    subKeys.add(subKey);
                }
            }
            rowData.setKeySet(subKeys);
        } else if (property.equalsIgnoreCase("STYLE")) {
            TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
            StyleData set = (StyleData) mParserSet.getParserData(9, value, childCommProperties);
            rowData.setStyle(set);
        } else if (property.equalsIgnoreCase("DIMENS")) {
            TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
            DimensData dimens = (DimensData) mParserSet.getParserData(8, value, childCommProperties);
            rowData.setDimens(dimens);
        } else if (property.equalsIgnoreCase("KEY_TEMPLATE")) {
            // A template only fills an empty key set: if KEY_SET already produced keys,
            // KEY_TEMPLATE is ignored, and a KEY_SET read afterwards calls setKeySet with its own
            // list. Only a KeyData result is accepted.
            if (rowData.getKeySet() == null || rowData.getKeySet().isEmpty()) {
                TreeMap childCommProperties = new TreeMap(mLowerCommonProperties);
                BaseData dataSet = (BaseData) mParserSet.getParserData(6, value, childCommProperties);
                if (dataSet != null && dataSet instanceof KeyData) {
                    ArrayList<BaseData> subKeys = new ArrayList<>();
                    subKeys.add(dataSet);
                    rowData.setKeySet(subKeys);
                }
            }
        } else {
            // False tells the caller that this property was not consumed here.
            return false;
        }

        return true;
    }

    @Override
    protected RowData obtainResult() {
        // Read after all properties are applied, so the row's final layout reaches every selector
        // whatever the property order.
        AreaData.LayoutType layoutType = rowData.getLayoutType();
        if (selectors != null && !selectors.isEmpty()) {
            for (SelectorData selectorData : selectors) {
                selectorData.setLayoutType(layoutType);
            }
        }
        return rowData;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {

    }
}
