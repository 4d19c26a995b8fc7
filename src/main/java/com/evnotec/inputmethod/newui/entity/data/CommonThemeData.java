/*
 * Holds a StyleData, an int array of type attributes and an image color side by side, with plain
 * getters and setters and no logic of its own.
 */
package com.evnotec.inputmethod.newui.entity.data;

public class CommonThemeData {
    private StyleData styleData;
    private int[] typeAttr;
    private int imageColor;

    public int getImageColor() {
        return imageColor;
    }

    public StyleData getStyleData() {
        return styleData;
    }

    public int[] getTypeAttr() {
        return typeAttr;
    }

    public void setImageColor(int imageColor) {
        this.imageColor = imageColor;
    }

    public void setStyleData(StyleData styleData) {
        this.styleData = styleData;
    }

    public void setTypeAttr(int[] typeAttr) {
        this.typeAttr = typeAttr;
    }

}
