/*
 * Parses a SubKeyData. The cell-key base handles the shared properties first, and this class then
 * adds operations, sequence, input list, code, target and target mode. The base call's result is
 * ignored; this method's own return value tells the caller whether the name was one of these
 * sub-key properties.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.SubKeyData;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputMode;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

public class NewSubKeyParser extends NewCellKeyParser {

    public NewSubKeyParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        // Puts a SubKeyData in place so the casts below succeed.
        mSubKeyData = new SubKeyData();
    }

    @Override
    protected boolean parserProperty(String property, String value) {

        // Runs for every property and its result is ignored, so a name handled only by the base
        // still makes this method return false.
        super.parserProperty(property, value);

        if (property.equalsIgnoreCase("SUPPORT_OPERATION")) {
            // splitString must return non-null here, because its length sizes the array.
            String operation[] = SkinUtils.splitString(value, ',');
            int[] operations = new int[operation.length];
            for (int i = 0; i < operations.length; i++) {
                // Each number becomes a bit, so "0,3" gives {1, 8}. Java masks int shift counts to
                // five bits, so a value of 32 or more wraps around.
                operations[i] = 1 << SkinUtils.getInt(operation[i]);
            }
            ((SubKeyData) mSubKeyData).setSupportOperation(operations);
        } else if (property.equalsIgnoreCase("SEQUENCE")) {
            ((SubKeyData) mSubKeyData).setSequence(value);
        } else if (property.equalsIgnoreCase("INPUT")) {
            ((SubKeyData) mSubKeyData).setInput(SkinUtils.splitString(value, ','));
        } else if (property.equalsIgnoreCase("CODE")) {
            ((SubKeyData) mSubKeyData).setCode(SkinUtils.parseCode(value));
        } else if (property.equalsIgnoreCase("TARGET")) {
            ((SubKeyData) mSubKeyData).setTarget(SkinUtils.getInt(value));
        } else if (property.equalsIgnoreCase("TARGET_MODE")) {
            ((SubKeyData) mSubKeyData).setTargetMode(new BitInputMode(value));
        } else {
            return false;
        }

        return true;
    }
}
