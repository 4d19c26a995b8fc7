/*
 * Reads a dimensions section into DimensData. Padding, margin, size, position and minimum sizes
 * are kept as strings, and only the page grid is parsed into integers here. Each recognised tag
 * writes one or two fields, and any other tag returns false so that it is reported as not handled.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.newparser.impl.preparser.CommonPreParser;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

import java.util.TreeMap;

public class NewDimensParser extends NewBaseParser<DimensData> {

    /**
     * Number of parts that SIZE, POS and PAGE_SIZE must split into. Any other count leaves their
     * fields unset.
     */
    public static final int LENGTH_TWO = 2;

    private DimensData dimensData;
    private boolean enabled = true;

    @Override
    protected void newParserData() {
        dimensData = new DimensData();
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
        if (tag.equalsIgnoreCase("PADDING")) {
            // The split parts are stored as given; their count is not checked for PADDING or
            // MARGIN.
            dimensData.setPaddingString(SkinUtils.splitString(value, ','));
        } else if (tag.equalsIgnoreCase("MARGIN")) {
            dimensData.setMarginString(SkinUtils.splitString(value, ','));
        } else if (tag.equalsIgnoreCase("SIZE")) {
            String[] sizes = SkinUtils.splitString(value, ',');
            // SIZE lists width, then height: "100,50" gives width "100" and height "50". The
            // setters are called in the reverse order, which does not change the outcome.
            if (sizes != null && sizes.length == LENGTH_TWO) {
                dimensData.setHeightString(sizes[1]);
                dimensData.setWidthString(sizes[0]);
            }
        } else if (tag.equalsIgnoreCase("POS")) {
            String[] poss = SkinUtils.splitString(value, ',');
            if (poss != null && poss.length == LENGTH_TWO) {
                // POS lists x, then y: "10,20" gives x "10" and y "20".
                dimensData.setXString(poss[0]);
                dimensData.setYString(poss[1]);
            }
        } else if (tag.equalsIgnoreCase("MIN_WIDTH")) {
            // MIN_WIDTH and MIN_HEIGHT are stored as raw strings, with no splitting or checking.
            dimensData.setMinWidthString(value);
        } else if (tag.equalsIgnoreCase("MIN_HEIGHT")) {
            dimensData.setMinHeightString(value);
        } else if (tag.equalsIgnoreCase("PAGE_SIZE")) {
            // PAGE_SIZE is "rowsxcolumns": "4x3" gives 4 rows and 3 columns. There is no length
            // check beyond the part count, and Integer.valueOf throws NumberFormatException on
            // non-numeric parts. Any other part count is ignored.
            String[] nums = SkinUtils.splitString(value, 'x');
            if (nums != null && nums.length == LENGTH_TWO) {
                dimensData.setRowCount(Integer.valueOf(nums[0]));
                dimensData.setmColumnCount(Integer.valueOf(nums[1]));
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected DimensData obtainResult() {
        return dimensData;
    }



}
