/*
 * Fills a SymbolData with a name, a list of raw content entries, a type byte and a code string. It
 * uses no pre-parser and does no selector handling.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.SymbolData;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class NewSymbolContentParser extends NewBaseParser<SymbolData> {

    private SymbolData symbolData;

    @Override
    protected void newParserData() {
        symbolData = new SymbolData();
    }

    @Override
    protected void newPreParser() {
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {

    }

    @Override
    protected boolean parserProperty(String property, String value) {
        if (property.equalsIgnoreCase("NAME")) {
            symbolData.setName(value);
        } else if (property.equalsIgnoreCase("CONTENT")) {
            // Copies the split array into an ArrayList in order, so "a,b" becomes ["a", "b"];
            // splitString must return non-null for the loop.
            ArrayList<String> contents = new ArrayList<String>();
            String[] tempContents = SkinUtils.splitString(value, ',');
            for (String string : tempContents) {
                contents.add(string);
            }
            symbolData.setRawContent(contents);
        } else if (property.equalsIgnoreCase("MODE")) {
            // MODE is narrowed to a byte by SkinUtils.getByte.
            byte type = SkinUtils.getByte(value);
            symbolData.setSymbolType(type);
        } else if (property.equalsIgnoreCase("CODE")) {
            symbolData.setCode(value);
        } else {
            // Any other name is left to the caller.
            return false;
        }

        return true;
    }


    @Override
    protected SymbolData obtainResult() {
        return symbolData;
    }

}
