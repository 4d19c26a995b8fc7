/*
 * Builds the KeyData for one key section: dimensions, per-state background styles, input mode, sub
 * keys, script keys and numeric types. DIMENS, SUB_KEY and SCRIPT_KEY values are resolved through
 * the shared IParserSet, each lookup with its own copy of the lowercase common properties, and a
 * NewKeyPreParser is installed as the pre-parser. handleSelfData runs the base default handling
 * and then makes sure the key has a default sub key, building one from the common properties when
 * none was defined. obtainResult returns resultData, which handleSelectData may replace with what
 * getSelectData gives.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import android.util.SparseArray;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.KeyData;
import com.evnotec.inputmethod.newui.entity.data.ScriptKeyData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.data.SubKeyData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.NewKeyPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewKeyDataParser extends NewBaseParser<BaseData> {

    private KeyData keyData;
    /**
     * Starts as keyData. handleSelectData and handleSelfData each reassign it.
     */
    private BaseData resultData;

    public NewKeyDataParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        keyData = new KeyData();
        resultData = keyData;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {
        resultData = getSelectData(mCommonProper, propertyMap, 6);
    }

    @Override
    protected void handleSelfData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {
        // Unlike handleSelectData, this path always ends with keyData as the result, after the
        // default sub key check.
        resultData = reallyParserResult(mCommonProper, propertyMap);
    }

    @Override
    protected void newPreParser() {
        mPreParser = new NewKeyPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String tag, String value) {
        if (tag.equalsIgnoreCase("DIMENS")) {
            TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
            DimensData data = (DimensData) mParserSet.getParserData(8, value, commonProperties);
            keyData.setDimens(data);
        }
        else if(tag.equalsIgnoreCase("BACK_STATE")){
            // BACK_STATE names a section whose properties become per-state styles. A null or empty
            // result leaves the background style unchanged.
            TreeMap<String, String> properties = mParserSet.getParserProperties(value);
            SparseArray<StyleData> backStyles = getStateStyleDatas(properties);
            if (backStyles != null && backStyles.size() > 0) {
                keyData.setBackgroundStyle(backStyles);
            }
        }else if (tag.equalsIgnoreCase("MODE")) {
            InputModeSet modeSet = new BitInputModeSet();
            // The return value of parse is ignored, so the mode set is stored even if parsing
            // fails.
            modeSet.parse(value);
            keyData.setInputModeSet(modeSet);
        } else if (tag.equalsIgnoreCase("SUB_KEY")) {
            String[] subKeyStrings = SkinUtils.splitString(value, ',');
            // Null lookups are skipped, and each remaining sub key is filed through
            // addSubKeyDataForGravity.
            if (subKeyStrings != null && subKeyStrings.length > 0) {
                for (String str : subKeyStrings) {
                    TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                    SubKeyData subKeyData = (SubKeyData) mParserSet.getParserData(19, str, commonProperties);
                    if (subKeyData != null) {
                        keyData.addSubKeyDataForGravity(subKeyData);
                    }
                }
            }
        } else if (tag.equalsIgnoreCase("RESPONCE_TYPE")) {
            // The stored value is one more than the number, shifted left by 8 bits: if
            // SkinUtils.getInt gives 2, the stored value is (2 + 1) << 8 = 768.
            int responceType = (SkinUtils.getInt(value) + 1) << 8;
            keyData.setResponseType(responceType);
        } else if (tag.equalsIgnoreCase("FUN_TYPE")) {
            keyData.setFunctionType(SkinUtils.getInt(value));
        } else if (tag.equalsIgnoreCase("SCRIPT_KEY")) {
            String[] scriptKeyStrings = SkinUtils.splitString(value, ',');
            if (scriptKeyStrings != null && scriptKeyStrings.length > 0) {
                // Script keys are added in list order, and null lookups are skipped.
                for (String str : scriptKeyStrings) {
                    TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                    ScriptKeyData scriptKeyData = (ScriptKeyData) mParserSet.getParserData(20, str, commonProperties);
                    if (scriptKeyData != null) {
                        keyData.addScriptKeyData(scriptKeyData);
                    }
                }
            }
        } else if (tag.equalsIgnoreCase("STYLE_TYPE")) {
            // The stored value is the number with the 0x6000000 bits set: 4 gives 0x6000004.
            int type = SkinUtils.getInt(value) | 0x6000000;
            keyData.setThemeType(type);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected BaseData obtainResult() {
        return resultData;
    }

    private BaseData reallyParserResult(TreeMap<String, String> commonPropertys, TreeMap<String, String> properties) {
        // The base class default handling runs first; the default sub key check below looks at the
        // key only after that step.
        super.handleDefaultData(commonPropertys, properties);
        // When no default sub key exists, the operation sub key is fetched or created. A fresh
        // NewSubKeyParser then parses an empty property map over the lowercase common properties,
        // so only the common values are merged into that sub key.
        if (keyData.getDefaultSubKeyData() == null) {
            SubKeyData defaultSubKeyData = getOperationSubKeyData();
            NewSubKeyParser subKeyParser = new NewSubKeyParser(mParserSet);
            TreeMap<String, String> newProperty = new TreeMap<String, String>();
            SubKeyData newSubkeyData = (SubKeyData) subKeyParser.getParserResult(newProperty, mLowerCommonProperties);
            defaultSubKeyData.merge(newSubkeyData);
        }
        return keyData;
    }

    /**
     * Returns the sub key already registered for operation 1. If there is none, it creates one
     * with gravity 1114112 and the default operation, adds it to the key, and then returns it.
     */
    private SubKeyData getOperationSubKeyData() {
        SubKeyData defaultSubKeyData = keyData.getSubKeyDataForOperation(1);
        if (defaultSubKeyData != null) {
            return defaultSubKeyData;
        }
        defaultSubKeyData = new SubKeyData();
        defaultSubKeyData.setGravity(1114112);
        defaultSubKeyData.setDefaultOperation();
        keyData.addSubKeyDataForGravity(defaultSubKeyData);
        return defaultSubKeyData;
    }
}
