/*
 * Adds layout-specific tags on top of the skin info parsing. The NewSkinInfoParser tags are tried
 * first, and ID, HCR_SUPPORT and DEPENDENT are handled only when the parent reports a tag as not
 * its own.
 */
package com.evnotec.inputmethod.newui.entity.newparser.impl.data;

import com.evnotec.inputmethod.newui.entity.data.LayoutInfo;
import com.evnotec.inputmethod.newui.view.skin.SkinUtils;

public class NewLayoutInfoParser extends NewSkinInfoParser {
    @Override
    protected void newParserData() {
        // Creating a LayoutInfo here is what makes the LayoutInfo casts in parserProperty valid.
        mThemeInfo = new LayoutInfo();
    }

    @Override
    protected boolean parserProperty(String tag, String value) {
        if (!super.parserProperty(tag, value)) {
            // Because the parent is asked first, a tag that both the parent and this class handle
            // is taken by the parent.
            if (tag.equalsIgnoreCase("ID")) {
                mThemeInfo.setId(value);
            } else if (tag.equalsIgnoreCase("HCR_SUPPORT")) {
                ((LayoutInfo) mThemeInfo).setHcrSupport(SkinUtils.getInt(value));
            } else if (tag.equalsIgnoreCase("DEPENDENT")) {
                ((LayoutInfo) mThemeInfo).setDependName(value);
            } else {
                return false;
            }
        }
        return true;
    }
}
