/*
 * Holds one keyboard node of the layout data tree: its ordered child areas, style, input mode set,
 * container kind, data kind and the direction its children are arranged in. Children arrive
 * through addAreaData or setAreaSet, and getChilds exposes that same list for any mode. getAllKeys
 * flattens the keys of every area, reaching one level into SelectorData wrappers. loadAll sizes
 * this node against the root size before the inherited loadAll runs. clone gives the copy its own
 * dimensions, mode set and child list.
 */
package com.evnotec.inputmethod.newui.entity.data;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

public class KeyboardData extends BaseData {

    public enum ContainerType {
        VIEWGROUP, VIEWFLIPPER,
    }

    public enum KeyboardDataType {
        KEYBOARD, CAND, SPEECH, MENU,
    }

    private InputModeSet inputModeSet;

    private StyleData style;

    /**
     * Null until the first addAreaData or setAreaSet call; addAreaData skips null entries, but
     * setAreaSet stores the list as given.
     */
    private ArrayList<BaseData> areaDataSet;

    private ContainerType keyboardType = ContainerType.VIEWGROUP;

    private KeyboardDataType keyboardDataType = KeyboardDataType.KEYBOARD;

    private AreaData.LayoutType layoutType = AreaData.LayoutType.VERTICAL;

    public KeyboardData() {
        super();
        mThemeType = 50331648;
    }

    public void addAreaData(BaseData data) {
        if (data != null) {
            if (areaDataSet == null) {
                areaDataSet = new ArrayList<BaseData>();
            }
            areaDataSet.add(data);
        }
    }

    /**
     * Returns null when there are no areas, but an empty list when areas exist and none of them
     * yields keys. A SelectorData child contributes the keys of each AreaData in its data set, and
     * every other child is cast to AreaData. Areas that return null are skipped, and keys keep
     * area order.
     */
    public ArrayList<KeyData> getAllKeys() {
        if (areaDataSet == null || areaDataSet.isEmpty()) {
            return null;
        }
        ArrayList<KeyData> keyList = new ArrayList<KeyData>();
        for (BaseData child : areaDataSet) {
            if (child instanceof SelectorData) {
                // the selector's children are area data
                ArrayList<AreaData> list = (ArrayList<AreaData>) (ArrayList) ((SelectorData) child).getDataSet();
                for (AreaData data : list) {
                    ArrayList<KeyData> area = data.getAllKeys();

                    if (area != null) {
                        keyList.addAll(area);
                    }
                }
            } else {
                ArrayList<KeyData> area = ((AreaData) child).getAllKeys();
                if (area != null) {
                    keyList.addAll(area);
                }
            }
        }

        return keyList;
    }

    public ArrayList<BaseData> getAreaDataSet() {
        return areaDataSet;
    }

    /**
     * Returns the live area list, or null, whatever the mode.
     */
    @Override
    public ArrayList<BaseData> getChilds(InputMode mode) {
        return areaDataSet;
    }

    @Override
    public InputModeSet getInputModeSet() {
        return inputModeSet;
    }

    public KeyboardDataType getKeyboardDataType() {
        return keyboardDataType;
    }

    public ContainerType getKeyboardType() {
        return keyboardType;
    }

    @Override
    public AreaData.LayoutType getLayoutType() {
        return layoutType;
    }

    public StyleData getStyle() {
        return style;
    }

    /**
     * Measures height, then width, against the root size, and then padding against the measured
     * size. The inherited loadAll then runs with 1 for the two factors that LayoutData.loadAll
     * fills with its layoutRatio.
     */
    public void loadAll(float rootWidth, float rootHeight, boolean isPortrait, InputMode mode) {
        DimensData dimensData = getDimens();
        dimensData.measureHeight(rootHeight);
        dimensData.measureWidth(rootWidth);
        dimensData.setWidth(dimensData.getWidth());
        dimensData.setHeight(dimensData.getHeight());
        dimensData.measurePadding(dimensData.getWidth(), dimensData.getHeight());
        loadAll(isPortrait, mode, 1, 1);
    }

    @Override
    public void loadImage(boolean isPortrait) {
        if (style != null) {
            style.loadImageAndCalculateTextSize(isPortrait);
        }
    }

    public void setAreaSet(ArrayList<BaseData> presets) {
        areaDataSet = presets;
    }

    public void setInputModeSet(InputModeSet inputModeSet) {
        this.inputModeSet = inputModeSet;
    }

    /**
     * Codes 0 to 3 map to KEYBOARD, CAND, SPEECH and MENU in that order; any other code, such as
     * -1 or 7, falls back to KEYBOARD.
     */
    public void setKeyboardDataType(int keyboardDataType) {
        switch (keyboardDataType) {
            case 0:
                this.keyboardDataType = KeyboardDataType.KEYBOARD;
                break;

            case 1:
                this.keyboardDataType = KeyboardDataType.CAND;
                break;

            case 2:
                this.keyboardDataType = KeyboardDataType.SPEECH;
                break;

            case 3:
                this.keyboardDataType = KeyboardDataType.MENU;
                break;

            default:
                this.keyboardDataType = KeyboardDataType.KEYBOARD;
                break;
        }
    }

    public void setKeyboardType(ContainerType keyboardType) {
        this.keyboardType = keyboardType;
    }

    /**
     * 0 or any unknown code gives VERTICAL; 1 gives HORIZONTAL and 2 gives ABSOLUTE.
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

    /**
     * Returns null if super.clone fails. Otherwise the copy gets a cloned DimensData, a
     * deep-cloned mode set and a new list holding each area's clone, so adding areas to the copy
     * leaves this list unchanged.
     */
    @Override
    public KeyboardData clone() {
        KeyboardData clone = (KeyboardData) super.clone();
        if (clone == null) {
            return null;
        }

        if (mDimens != null) {
            clone.mDimens = mDimens.clone();
        }

        if (inputModeSet != null) {
            clone.inputModeSet = inputModeSet.deepClone();
        }

        if (areaDataSet != null) {
            ArrayList<BaseData> newAreaDataSet = new ArrayList<BaseData>();
            for (BaseData areaData : areaDataSet) {
                newAreaDataSet.add(areaData.clone());
            }
            clone.areaDataSet = newAreaDataSet;
        }

        return clone;
    }

    @Override
    protected boolean isRealView() {
        return true;
    }
}
