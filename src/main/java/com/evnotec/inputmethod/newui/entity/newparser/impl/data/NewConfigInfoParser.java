/*
 * Builds a ConfigInfo from a config section: lists of layout names, slip and switch layout sets,
 * and a table that maps edit properties to input mode sets. LAYOUT_LIST entries are added as plain
 * names. SLIP_STATUS_SET and SWITCH_LAYOUT_LIST entries are looked up in the shared IParserSet and
 * turned into LayoutSet objects by the nested NewLayoutSetParser. EDIT_MATCH_MODE entries are read
 * back through this same parser, where the EDIT_PROPERTY and MATCH_MODE tags fill two scratch
 * fields that are then paired up.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.ConfigInfo;
import com.evnotec.inputmethod.newui.entity.data.LayoutSet;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.entity.state.impl.BitInputModeSet;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewConfigInfoParser extends NewBaseParser<ConfigInfo> {

    private ConfigInfo configInfo;
    /**
     * Created only by the IParserSet constructor, and reused for every slip and switch layout set
     * entry.
     */
    private NewLayoutSetParser layoutSetParser;
    /**
     * Scratch values set by the EDIT_PROPERTY and MATCH_MODE tags while one EDIT_MATCH_MODE entry
     * is parsed. They are copied into configInfo and are not part of the result themselves.
     */
    private int[] editProperties;
    private InputModeSet matchModeSet;

    public NewConfigInfoParser(IParserSet parserSet) {
        super(parserSet);
        layoutSetParser = new NewLayoutSetParser();
    }

    public NewConfigInfoParser() {
    }

    @Override
    protected void newParserData() {
        configInfo = new ConfigInfo();
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {

    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String tag, String value) {
        if (tag.equalsIgnoreCase("LAYOUT_LIST")) {
            // String.split does not trim spaces and drops trailing empty parts, so "a,b," adds two
            // names, while an empty value adds one empty name.
            String[] layoutListNames = value.split(",");
            for (String name: layoutListNames) {
                configInfo.addTotalLayoutName(name);
            }
        } else if (tag.equalsIgnoreCase("SLIP_STATUS_SET")) {
            String[] slipStatusName = value.split(",");
            for (String name: slipStatusName) {
                // Each entry gets its own copy of the lowercase common properties, so changes the
                // nested parse makes to its map do not reach this parser's map.
                TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                TreeMap<String, String> properties = mParserSet.getParserProperties(name);
                LayoutSet layoutSet = layoutSetParser.getParserResult(properties, commonProperties);
                // An entry for which the nested parser returns null is skipped, and the remaining
                // entries are still processed.
                if (layoutSet != null) {
                    configInfo.addSlipLayoutSet(layoutSet);
                }
            }
        } else if (tag.equalsIgnoreCase("LAYOUT_BG_ANIM")) {
            // recognised, but not used
        } else if (tag.equalsIgnoreCase("SWITCH_LAYOUT_LIST")) {
            String[] switchLayoutNames = value.split(",");
            for (String name: switchLayoutNames) {
                // Follows the same steps as SLIP_STATUS_SET, but the results go to the switch
                // layout list.
                TreeMap<String, String> commonProperties = new TreeMap<String, String>(mLowerCommonProperties);
                TreeMap<String, String> properties = mParserSet.getParserProperties(name);
                LayoutSet layoutSet = layoutSetParser.getParserResult(properties, commonProperties);
                if (layoutSet != null) {
                    configInfo.addSwitchLayout(layoutSet);
                }
            }
        } else if (tag.equalsIgnoreCase("EDIT_MATCH_MODE")) {
            String[] match = SkinUtils.splitString(value, ',');
            for (String m : match) {

                // Both fields are cleared before each entry, so a value left by an earlier entry
                // cannot be paired with this one. The EDIT_PROPERTY and MATCH_MODE branches below
                // are the only places in this class that set them.
                editProperties = null;
                matchModeSet = null;
                TreeMap<String, String> properties = mParserSet.getParserProperties(m);
                parserProperty(properties);
                // An entry that lacks either tag records nothing. With EDIT_PROPERTY "1,3", the
                // same mode set object is stored for property 1 and for property 3.
                if (editProperties != null && matchModeSet != null) {
                    for (int property : editProperties) {
                        configInfo.setEditMatchedModeSet(property, matchModeSet);
                    }
                }
            }
        } else if (tag.equalsIgnoreCase("EDIT_PROPERTY")) {
            editProperties = SkinUtils.splitInt(value, ',');
        } else if (tag.equalsIgnoreCase("MATCH_MODE")) {
            matchModeSet = new BitInputModeSet();
            // The return value of parse is ignored, so the mode set is kept even when parse
            // reports failure.
            matchModeSet.parse(value);
        } else {
            // Returning false reports the tag as not handled here.
            return false;
        }
        return true;
    }

    @Override
    protected ConfigInfo obtainResult() {
        return configInfo;
    }

    /**
     * Turns one named layout set section into a LayoutSet that holds a mode set and an ordered
     * list of layout names.
     */
    public static class NewLayoutSetParser extends NewBaseParser<LayoutSet> {

        private LayoutSet layoutSet;

        @Override
        protected void newParserData() {
            layoutSet = new LayoutSet();
        }

        @Override
        protected void handleSelectData(TreeMap<String, String> mCommonProper, TreeMap<String, String> propertyMap) {

        }

        @Override
        protected void newPreParser() {
            mPreParser = new CommonPreParser(mParserSet);
        }

        @Override
        protected boolean parserProperty(String tag, String value) {
            if (tag.equalsIgnoreCase("MODE")) {
                InputModeSet modeSet = new BitInputModeSet();
                // A MODE value that fails to parse leaves the layout set's mode set unchanged.
                if (modeSet.parse(value)) {
                    layoutSet.setModeSet(modeSet);
                }
            } else if (tag.equalsIgnoreCase("LAYOUT_SET")) {
                // Names are appended, so a second LAYOUT_SET tag adds to the list instead of
                // replacing it.
                String[] layoutName = value.split(",");
                for (String name : layoutName) {
                    layoutSet.addLayout(name);
                }
            } else {
                return false;
            }
            return true;
        }

        @Override
        protected LayoutSet obtainResult() {
            return layoutSet;
        }
    }

}
