/*
 * Holds one row of keys in the layout data tree, with its style and the direction its keys are
 * arranged in. Keys are added one at a time with addKeyData or replaced all at once with
 * setKeySet, and getChilds hands out that same list for any mode. The row reports no input mode
 * set of its own and is not a real view. clone gives the copy its own dimensions and a fresh list
 * of cloned keys.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

public class RowData extends BaseData {
    
    private StyleData style;

    /**
     * Null until the first addKeyData or setKeySet call; addKeyData skips null keys, while
     * setKeySet stores the list as given.
     */
    private ArrayList<BaseData> keySet;

    private AreaData.LayoutType layoutType = AreaData.LayoutType.VERTICAL;

    public RowData() {
        super();
    }
    
    public void addKeyData(BaseData data) {
        if (data != null) {
            if (keySet == null) {
                keySet = new ArrayList<BaseData>();
            }
            keySet.add(data);
        }
    }

    /**
     * Returns the live list, which may be null, so callers must check it.
     */
    @Override
    public ArrayList<BaseData> getChilds(InputMode mode) {
        return keySet;
    }

    @Override
    public InputModeSet getInputModeSet() {
        return null;
    }

    public ArrayList<BaseData> getKeySet() {
        return keySet;
    }

    @Override
    public AreaData.LayoutType getLayoutType() {
        return layoutType;
    }

    public StyleData getStyle() {
        return style;
    }

    @Override
    protected boolean isRealView() {
        return false;
    }

    @Override
    public void loadImage(boolean isPortrait) {
        if (style != null) {
            style.loadImageAndCalculateTextSize(isPortrait);
        }
    }

    /**
     * Empties the list but keeps the same list object, so anyone holding the result of getKeySet
     * sees it empty; a list that was never created stays null.
     */
    public void removeAllKeyData() {
        if (keySet != null) {
            keySet.clear();
        }
    }

    public void setKeySet(ArrayList<BaseData> keySet) {
        this.keySet = keySet;
    }

    public void setLayoutType(AreaData.LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * 0 or any unknown code gives VERTICAL, 1 gives HORIZONTAL and 2 gives ABSOLUTE.
     */
    public void setLayoutType(int layoutType) {
        switch (layoutType) {
            case 1:
                this.layoutType = AreaData.LayoutType.HORIZONTAL;
                break;

            case 2:
                this.layoutType = AreaData.LayoutType.ABSOLUTE;
                break;

            case 0:
                this.layoutType = AreaData.LayoutType.VERTICAL;
                break;

            default:
                this.layoutType = AreaData.LayoutType.VERTICAL;
                break;
        }
    }

    public void setStyle(StyleData style) {
        this.style = style;
    }

    @Override
    public RowData clone() {
        RowData clone = (RowData) super.clone();
        if (clone == null) {
            return null;
        }

        // Gives the copy its own DimensData, so resizing one row does not resize the other.
        if (mDimens != null) {
            clone.mDimens = mDimens.clone();
        }

        // Null keys are dropped from the copy. An empty key list gets its own empty copy.
        if (keySet != null) {
            ArrayList<BaseData> newKeySet = new ArrayList<BaseData>();
            for (BaseData key : keySet) {
                if (key != null) {
                    newKeySet.add(key.clone());
                }
            }
            clone.keySet = newKeySet;
        }

        return clone;
    }
}
