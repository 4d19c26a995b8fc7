/*
 * Parses a ScriptKeyData. NewCellKeyParser handles the shared cell-key properties, and this class
 * then adds a background state style set and a colour-support flag.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.data.ScriptKeyData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

public class NewScriptKeyParser extends NewCellKeyParser {

    public NewScriptKeyParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        // Puts a ScriptKeyData in place so the casts below hold; the inherited handling writes
        // into the same object.
        mSubKeyData = new ScriptKeyData();
    }

    @Override
    protected boolean parserProperty(String property, String value) {

        // The base handling runs for every property, BACK_STATE and SUPPORT_COLOR included, and
        // its result is not used.
        super.parserProperty(property, value);

        if (property.equalsIgnoreCase("BACK_STATE")) {
            // The value is resolved to its property map and turned into per-state styles; a null
            // or empty result leaves the background style unset.
            SparseArray<StyleData> stylesArray = getStateStyleDatas(mParserSet.getParserProperties(value));
            if (stylesArray != null && stylesArray.size() > 0) {
                ((ScriptKeyData) mSubKeyData).setBackgroundStyle(stylesArray);
            }
        } else if (property.equalsIgnoreCase("SUPPORT_COLOR")) {
            ((ScriptKeyData) mSubKeyData).setSupportColor(SkinUtils.getBool(value));
        }


        // Returns false for every property, whether or not it was handled here.
        return false;
    }
}
