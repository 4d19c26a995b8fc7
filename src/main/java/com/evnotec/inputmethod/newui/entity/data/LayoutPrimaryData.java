/*
 * Holds the name, tag and input mode set of one layout; LayoutPrimaryDataSet files each of these
 * objects under the tag it has at the moment it is added.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

public class LayoutPrimaryData {

    private String name;

    private String tag;

    private InputModeSet modeSet;

    public InputModeSet getModeSet() {
        return modeSet;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public void setModeSet(InputModeSet modeSet) {
        this.modeSet = modeSet;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
