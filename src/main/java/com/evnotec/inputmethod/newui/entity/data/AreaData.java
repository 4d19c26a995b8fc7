/*
 * Models one rectangular area of a keyboard theme, holding either rows of keys or a single
 * template key, plus styles and an optional separator. Loading runs through BaseData.loadAll. The
 * area and separator style images load first, then BaseData.layoutChild lays out the rows by the
 * area's layout type. When there are no rows, the template key is instead sized to the area's
 * inner box. After the children, the separator is measured against the area's full size.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;
import com.evnotec.util.log.Logging;

import java.util.ArrayList;

/**
 * Represents an area of the keyboard such as the candidate area, symbol area
 * or speech area.
 */
@SuppressWarnings("serial")
public class AreaData extends BaseData {

    public static enum SlipType {
        NONE, LEFT_RIGHT, UP_DOWN;
    }

    /**
     * The list is held and returned by reference; setContents does not copy it.
     */
    private ArrayList<String> contents;
    /**
     * Template key used only when the area has no rows; loadKeyAttribute sizes and places it to
     * fill the area inside its padding.
     */
    private KeyData keyAttribute;
    private InputModeSet inputModeSet;
    /**
     * Created lazily by addRowData. While it is null or empty, loading falls through to the
     * template key.
     */
    private ArrayList<RowData> rowSet;
    
    public static enum LayoutType {
        VERTICAL, HORIZONTAL, ABSOLUTE;
    }

    @Override
    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * Defaults to VERTICAL. setLayoutType maps 0, 1 and 2, and sends any other code to VERTICAL.
     */
    private LayoutType layoutType = LayoutType.VERTICAL;

    private StyleData style;
    private int areaType;
    private StyleData separatorStyleData;
    private DimensData separatorDimensData;

    private LayoutType separatorLayoutType = LayoutType.VERTICAL;

    /**
     * Replaces the base class default theme type of 0 with a fixed code for areas.
     */
    public AreaData() {
        this.mThemeType = 0x05000000;
    }

    /**
     * Null rows are ignored; the list is made on first use.
     */
    public void addRowData(RowData rowData) {
        if (null != rowData) {
            if (null == rowSet) {
                rowSet = new ArrayList<RowData>();
            }
            rowSet.add(rowData);
        }
    }

    @SuppressWarnings("unchecked")
    private void collectKeys(ArrayList<KeyData> keys, RowData rowData) {
        ArrayList<BaseData> dataSet = rowData.getKeySet();

        if (null != dataSet && !dataSet.isEmpty()) {
            for (BaseData data : dataSet) {
                if (data instanceof SelectorData) {
                    ArrayList<KeyData> keyList = (ArrayList<KeyData>) (ArrayList) ((SelectorData) data).getDataSet();
                    for (KeyData kData : keyList) {
                        keys.add(kData);
                    }
                } else {
                    keys.add((KeyData) data);
                }
            }
        }
    }

    /**
     * Flattens every row into one list of keys. When the area has no rows it returns null, not an
     * empty list, so callers must check for null.
     */
    public ArrayList<KeyData> getAllKeys() {
        ArrayList<KeyData> subKeyData = null;
        if (null != rowSet && !rowSet.isEmpty()) {
            subKeyData = new ArrayList<KeyData>();
            for (RowData rowData : rowSet) {
                collectKeys(subKeyData, rowData);
            }
        }
        return subKeyData;
    }

    public int getAreaType() {
        return areaType;
    }

    @Override
    public ArrayList<BaseData> getChilds(InputMode inputMode) {
        ArrayList<BaseData> list = new ArrayList<BaseData>();
        if (null != rowSet) {
            list.addAll(rowSet);
        }
        return list;
    }

    public ArrayList<String> getContents() {
        return contents;
    }

    @Override
    public InputModeSet getInputModeSet() {
        return inputModeSet;
    }

    public KeyData getKeyAttribute() {
        return keyAttribute;
    }

    /**
     * Sizes the template key to the area's inner box and loads it; it returns false only when
     * there is no template key. Example: an area 300 wide and 100 high with padding 10 on every
     * side gives an inner box of 280 by 80. A key with no size of its own becomes 280 by 80, and
     * its absolute origin is the area's origin shifted by 10 and 10.
     */
    private boolean loadKeyAttribute(boolean enableCache, float mainRatio, float crossRatio) {
        Logging.i("CellKeyData", "loadKeyAttribute");
        if (null != keyAttribute) {
            keyAttribute.loadImage(enableCache);
            
            DimensData areaDimens = getDimens();
            DimensData keyDimens = keyAttribute.getDimens();
            float nkWidth = areaDimens.getWidth();
            float nkHeight = areaDimens.getHeight();
            Rect padding = areaDimens.getPadding();
            if (null != padding) {
                nkWidth = nkWidth - padding.left - padding.right;
                nkHeight = nkHeight - padding.top - padding.bottom;
            }
            // Margin is measured before width and height, from the same inner box and ratios.
            keyDimens.measureMargin(nkWidth, nkHeight, mainRatio, crossRatio);
            
            if(!keyDimens.measureWidth(nkWidth, mainRatio)){
                keyDimens.setWidth(nkWidth);
            }
            if(!keyDimens.measureHeight(nkHeight, crossRatio)){
                keyDimens.setHeight(nkHeight);
            }
            // Padding is measured last, from the inner box, once the key's size is settled.
            keyDimens.measurePadding(nkWidth, nkHeight, mainRatio, crossRatio);
            
            float x = areaDimens.getViewAbsX();
            float y = areaDimens.getViewAbsY();
            if(null != padding){
                x += padding.left;
                y += padding.top;
            }
            keyDimens.setViewAbsX(x);
            keyDimens.setViewAbsY(y);
            
            // The key's own images and children load with no input mode, after its size and
            // position are fixed.
            keyAttribute.loadAll(enableCache, null, mainRatio, crossRatio);
            
            return true;
        }
        return false;
    }

    public ArrayList<RowData> getRowSet() {
        return rowSet;
    }

    /**
     * Created on first request, so the result is never null and loadAll can pass it straight to
     * measureSeparator.
     */
    public DimensData getSeparatorDimensData() {
        if (null == separatorDimensData) {
            separatorDimensData = new DimensData();
        }
        return separatorDimensData;
    }

    public LayoutType getSeparatorLayoutType() {
        return separatorLayoutType;
    }

    public StyleData getSeparatorStyleData() {
        return separatorStyleData;
    }

    public StyleData getStyle() {
        return style;
    }

    @Override
    public void loadAll(boolean enableCache, InputMode inputMode,
            float mainRatio, float crossRatio) {
        // The base load runs first, so rows or the template key are laid out before the separator
        // is measured. The separator uses the area's full width and height, with padding not
        // removed.
        super.loadAll(enableCache, inputMode, mainRatio, crossRatio);
        StyleData styleData = this.getSeparatorStyleData();
        if (null != styleData) {
            DimensData dimensData = this.getDimens();
            float x = dimensData.getWidth();
            float y = dimensData.getHeight();
            this.measureSeparator(x, y, getSeparatorDimensData(), styleData,
                    mainRatio, crossRatio);
        }
    }

    @Override
    protected boolean loadChild(boolean enableCache, InputMode inputMode,
            float mainRatio, float crossRatio) {
        if(!super.loadChild(enableCache, inputMode, mainRatio, crossRatio)){
            return this.loadKeyAttribute(enableCache, mainRatio, crossRatio);
        }
        else{
            return false;
        }
    }

    @Override
    protected boolean isRealView() {
        return true;
    }

    @Override
    public void loadImage(boolean enableCache) {
        if (null != separatorStyleData) {
            separatorStyleData.loadImageAndCalculateTextSize(enableCache);
        }

        if (null != style) {
            style.loadImageAndCalculateTextSize(enableCache);
        }

    }

    /**
     * Gives the separator a size when its dimensions do not set one. A HORIZONTAL separator takes
     * its width from the style image's intrinsic width (0 without an image) and its height from
     * the parent. Any other type takes the parent's width and the image's intrinsic height.
     * Example: a VERTICAL separator in a 300 by 100 area with a 2-pixel-high image becomes 300 by
     * 2.
     */
    private void measureSeparator(float parentW, float parentH,
            DimensData separatorDimensData, StyleData separatorStyle,
            float mainRatio, float crossRatio) {
        separatorDimensData.measureMargin(parentW, parentH, mainRatio,
                crossRatio);
        boolean result = separatorDimensData
                .measureWidth(parentW, mainRatio);
        if (!result) {
            switch (separatorLayoutType) {
            case HORIZONTAL:
                Drawable drawable = separatorStyle.getImage();
                float w = drawable != null ? drawable.getIntrinsicWidth() : 0;
                separatorDimensData.setWidth(w);
                break;
            default:
                separatorDimensData.setWidth(parentW);
                break;
            }
            
        }
        result = separatorDimensData
                .measureHeight(parentH, crossRatio);
        if (!result) {
            switch (separatorLayoutType) {
            case HORIZONTAL:
                separatorDimensData.setHeight(parentH);
                break;
            default:
                Drawable drawable = separatorStyle.getImage();
                float w = drawable != null ? drawable.getIntrinsicHeight() : 0;
                separatorDimensData.setHeight(w);
                break;
            }
            
            separatorDimensData.measurePadding(parentW, parentH, mainRatio, crossRatio);
        }
        
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    public void setContents(ArrayList<String> contents) {
        this.contents = contents;
    }

    public void setInputModeSet(InputModeSet inputModeSet) {
        this.inputModeSet = inputModeSet;
    }

    public void setKeyAttribute(KeyData keyAttribute) {
        this.keyAttribute = keyAttribute;
    }

    public void setLayoutType(int layoutType) {
        switch (layoutType) {
        case 1:
            this.layoutType = LayoutType.HORIZONTAL;
            break;
        case 0:
            this.layoutType = LayoutType.VERTICAL;
            break;
        case 2:
            this.layoutType = LayoutType.ABSOLUTE;
            break;
        default:
            this.layoutType = LayoutType.VERTICAL;
            break;
        }
    }

    public void setRowSet(ArrayList<RowData> rowSet) {
        this.rowSet = rowSet;
    }

    public void setSeparatorDimensData(DimensData separatorDimensData) {
        this.separatorDimensData = separatorDimensData;
    }

    /**
     * Only 0 and 1 are mapped. Any other code, including 2, becomes VERTICAL, so a separator is
     * never ABSOLUTE.
     */
    public void setSeparatorLayoutType(int separatorLayoutType) {
        switch (separatorLayoutType) {
        case 0:
            this.separatorLayoutType = LayoutType.VERTICAL;
            break;
        case 1:
            this.separatorLayoutType = LayoutType.HORIZONTAL;
            break;
        default:
            this.separatorLayoutType = LayoutType.VERTICAL;
        }

    }

    public void setSeparatorStyleData(StyleData separatorStyleData) {
        this.separatorStyleData = separatorStyleData;
    }

    public void setStyle(StyleData style) {
        this.style = style;
    }

    @Override
    public AreaData clone() {
        AreaData data = (AreaData) super.clone();
        // BaseData.clone returns null if cloning throws, and that null is passed on.
        if (data == null) {
            return null;
        }
        if (null != layoutType) {
            data.layoutType = layoutType;
        }
        if (null != keyAttribute) {
            data.keyAttribute = keyAttribute.clone();
        }
        if (null != separatorDimensData) {
            data.separatorDimensData = separatorDimensData.clone();
        }
        if (null != separatorLayoutType) {
            data.separatorLayoutType = separatorLayoutType;
        }
        if (null != inputModeSet) {
            data.inputModeSet = inputModeSet.deepClone();
        }
        if (null != rowSet) {
            ArrayList<RowData> target = new ArrayList<RowData>();
            for (RowData rowData : rowSet) {
                RowData cloneOne = rowData.clone();
                target.add(cloneOne);
            }
            data.rowSet = target;
        }
        return data;
    }

}
