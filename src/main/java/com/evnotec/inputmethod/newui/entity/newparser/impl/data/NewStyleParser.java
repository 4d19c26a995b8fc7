/*
 * Turns a style's property/value pairs into a StyleData. Colours, integers, booleans and number
 * lists are converted through SkinUtils or Integer.valueOf, while text size and image tag are
 * stored as raw strings. Unrecognised names return false, and selector handling does nothing.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.entity.newparser.interfaces.IParserSet;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewStyleParser extends NewBaseParser<StyleData> {

    private StyleData styleData;

    /**
     * Skips the base constructor that takes a parser set.
     */
    public NewStyleParser() {

    }

    public NewStyleParser(IParserSet parserSet) {
        super(parserSet);
    }

    @Override
    protected void newParserData() {
        styleData = new StyleData();
    }

    @Override
    protected void newPreParser() {
        mPreParser = new CommonPreParser(mParserSet);
    }

    @Override
    protected boolean parserProperty(String property, String value) {

        if (property.equalsIgnoreCase("TEXT_SIZE")) {
            // Stored unconverted, unlike the colour fields.
            styleData.setTextSize(value);
        } else if (property.equalsIgnoreCase("TEXT_COLOR")) {
            styleData.setTextColor(SkinUtils.getColor(value));
        } else if (property.equalsIgnoreCase("TEXT_STYLE")) {
            // Integer.valueOf throws NumberFormatException on non-numeric input, as it also does
            // below for ALPHA, TEXT_ALIGN and TEXT_FLOAT.
            styleData.setTextStyle(Integer.valueOf(value));
        } else if (property.equalsIgnoreCase("IMAGE")) {
            styleData.setImageTag(value);
        } else if (property.equalsIgnoreCase("BG_COLOR")) {
            styleData.setBgColor(SkinUtils.getColor(value));
        } else if (property.equalsIgnoreCase("MASK_COLOR")) {
            styleData.setMaskColor(SkinUtils.getColor(value));
        } else if (property.equalsIgnoreCase("IMAGE_COLOR")) {
            styleData.setImageColor(SkinUtils.getColor(value));
        } else if (property.equalsIgnoreCase("ALPHA")) {
            styleData.setImageAlpha(Integer.valueOf(value));
        } else if (property.equalsIgnoreCase("TEXT_ALIGN")) {
            styleData.setTextAlign(Integer.valueOf(value));
        } else if (property.equalsIgnoreCase("TEXT_FLOAT")) {
            styleData.setTextFloat(Integer.valueOf(value));
        } else if (property.equalsIgnoreCase("BORDER_COLOR")) {
            styleData.setBorderColor(SkinUtils.getColor(value));
        } else if (property.equalsIgnoreCase("BORDER_RADIUS")) {
            float[] radiuss = SkinUtils.splitFloat(value, ',');
            // Needs at least two numbers: "4,6" sets radii 4 and 6 and any extra values are
            // ignored, while a single value or null leaves the radius unchanged.
            if (radiuss != null && radiuss.length >= 2) {
                styleData.setBorderRadius(radiuss[0], radiuss[1]);
            }
        } else if (property.equalsIgnoreCase("STYLE_COVER")) {
            // STYLE_COVER is stored through setStyleOver.
            styleData.setStyleOver(SkinUtils.getBool(value));
        } else if (property.equalsIgnoreCase("SHOW_MODE")) {
            styleData.setShowMode(SkinUtils.getInt(value));
        } else if (property.equalsIgnoreCase("ZOOM_RECT")) {
            // For "1,2,3,4" the rect receives the int array {1, 2, 3, 4}; the length is not
            // checked here.
            styleData.setRectZ(SkinUtils.splitInt(value, ','));
        } else {
            return false;
        }

        return true;
    }

    @Override
    protected void handleSelectData(TreeMap<String, String> originCommonProperties, TreeMap<String, String> targetCommonProperties) {

    }

    @Override
    protected StyleData obtainResult() {
        return styleData;
    }
}
