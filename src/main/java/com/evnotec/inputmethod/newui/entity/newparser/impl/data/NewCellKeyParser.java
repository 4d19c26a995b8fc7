/*
 * Base for parsers of the keys inside a cell item: it applies DIMENS, FORE_STATE, GRAVITY, TEXT,
 * IMAGE and VISIBILITY to mSubKeyData and returns that object as the result. Subclasses must
 * supply newParserData so that mSubKeyData exists before parserProperty runs; the base flow calls
 * it just before applying properties.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.constants.KeyGravity;
import com.evnotec.inputmethod.newui.entity.data.CellKeyData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

/*
** item 内部的key
 */

public abstract class NewCellKeyParser extends NewBaseParser<CellKeyData> {

    protected CellKeyData mSubKeyData;

    public NewCellKeyParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String key, String value) {

        if (key.equalsIgnoreCase("DIMENS")) {

            // Copied so the nested dimension parse gets its own map.
            TreeMap<String, String> commonProps = new TreeMap<>(mLowerCommonProperties);

            DimensData dimensData = (DimensData) mParserSet.
                    getParserData(8, value, commonProps);
            mSubKeyData.setDimens(dimensData);

        } else if (key.equalsIgnoreCase("FORE_STATE")) {

            // The value is a tag: its property map is looked up and then parsed, through the
            // shared state parser, into styles keyed by state.
            TreeMap<String, String> subMap = mParserSet.getParserProperties(value);
            SparseArray<StyleData> styleDataSparseArray = getStateStyleDatas(subMap);
            // An empty or missing result leaves the foreground style unset.
            if (null != styleDataSparseArray && styleDataSparseArray.size() > 0) {
                mSubKeyData.setForegroundStyle(styleDataSparseArray);
            }

        } else if (key.equalsIgnoreCase("GRAVITY")) {

            mSubKeyData.setGravity(KeyGravity.parseGravity(value));

        } else if (key.equalsIgnoreCase("TEXT")) {

            mSubKeyData.setText(value);

        } else if (key.equalsIgnoreCase("IMAGE")) {

            mSubKeyData.setForegroundImageTag(value);

        } else if (key.equalsIgnoreCase("VISIBILITY")) {

            mSubKeyData.setVisibility(SkinUtils.getBool(value));

        } else {
            // Unrecognised keys return false and leave mSubKeyData unchanged.
            return false;
        }
        return true;
    }

    @Override
    protected CellKeyData obtainResult() {
        return mSubKeyData;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> map, TreeMap<String, String> commonProp) {

    }
}
