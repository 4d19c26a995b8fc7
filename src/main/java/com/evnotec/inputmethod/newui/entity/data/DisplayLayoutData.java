/*
 * Gathers one input panel's layout, candidate bar, panel dimensions and style. The expected order
 * is setWidthAndHeight, then setLayoutData, then loadNewData. loadNewData resolves the panel's
 * margin, size and padding, then passes the resulting keyboard size to the layout's and candidate
 * bar's loadAll. clone gives the copy its own layout, dimensions and style.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.content.Context;
import android.graphics.Rect;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.process.Environment;

/**
 * 输入面板布局整体信息封装.
 */
public class DisplayLayoutData implements Cloneable {

    private Context context;

    private LayoutData layoutData; // 键盘布局数据

    private KeyboardData candidateData; // 候选栏数据

    /**
     * Created lazily by getDimens when still null, so loadNewData always has an instance to
     * measure.
     */
    protected DimensData mDimens; // 键盘尺寸数据

    private StyleData style; // 布局风格数据

    /**
     * Panel width and height in pixels. They stay zero until setWidthAndHeight and are read only
     * by loadNewData.
     */
    private int width = 0;

    private int height = 0;

    private Environment environment;

    public DisplayLayoutData(Context context) {
        super();
        this.context = context;
        environment = Environment.getInstance();
        style = new StyleData();
    }

    public KeyboardData getCandidateData() {
        return candidateData;
    }

    public DimensData getDimens() {
        if (mDimens == null) {
            mDimens = new DimensData();
        }
        return mDimens;
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    public StyleData getStyle() {
        return style;
    }

    /**
     * Requires setLayoutData to have been called; a null layoutData throws NullPointerException.
     */
    public String getTag() {
        return layoutData.getTag();
    }

    /**
     * 填充数据,并绑定数据
     *
     * @param isPortrait  是否是竖屏
     * @param inputMode   输入模式
     * @param isMeasure   是否测量尺寸
     */
    public void loadNewData(boolean isPortrait, InputMode inputMode, boolean isMeasure, boolean isOnlyNumAb) {
        // The margin comes first and is taken from the full panel size. A percentage width or
        // height is measured against the full size too and takes the margin off itself. The space
        // left after the margin is the fallback. For example, a width of 1080 with margins of 20
        // and 20 leaves 1040.
        DimensData dimensData = getDimens();
        dimensData.measureMargin(width, height);
        Rect margin = dimensData.getMargin();
        float tempwidth = width;
        float tempheight = height;
        if (margin != null) {
            tempwidth -= margin.left + margin.right;
            tempheight -= margin.top + margin.bottom;
        }


        // With isMeasure false, the width and height strings are skipped and the size after the
        // margin is used directly. When measuring returns false, any value it stored is
        // overwritten by that fallback.
        if (isMeasure) {
            if (!dimensData.measureWidth(width)) {
                dimensData.setWidth(tempwidth);
            }
            if (!dimensData.measureHeight(height)) {
                dimensData.setHeight(tempheight);
            }
        } else {
            dimensData.setWidth(tempwidth);
            dimensData.setHeight(tempheight);
        }
        // Padding is resolved only after width and height are settled, so percentages refer to the
        // keyboard's own size, not the panel's.
        dimensData.measurePadding(dimensData.getWidth(), dimensData.getHeight());

        float parentAbsX = 0;

        // layoutData must be set before this call, or this line throws NullPointerException.
        DimensData layoutDimen = layoutData.getDimens();

        float keyboardWidth = dimensData.getWidth();
        float keyboardHeight = dimensData.getHeight();

        // The layout is pinned to relative x 0 inside a parent at absolute x 0, so its getAbsX
        // starts at zero; y is not reset here.
        layoutDimen.setX(0);
        layoutDimen.setViewAbsX(parentAbsX);

        layoutData.loadAll(keyboardWidth, keyboardHeight, isPortrait, inputMode);

        // The candidate bar gets the same keyboard width and height as the main layout, not a size
        // of its own.
        if (this.candidateData != null) {
            candidateData.loadAll(keyboardWidth, keyboardHeight, isPortrait, inputMode);
        }
    }

    public void setDimens(DimensData dimens) {
        this.mDimens = dimens;
    }

    /**
     * 设置布局数据
     */
    public void setLayoutData(LayoutData layout) {
        this.layoutData = layout;
        // The cast throws ClassCastException if the layout's candidates are any other type.
        this.candidateData = (KeyboardData) this.layoutData.getCandidates();
    }

    public void setStyle(StyleData mStyle) {
        this.style = mStyle;
    }


    /**
     * The new size takes effect only on the next loadNewData call.
     */
    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public DisplayLayoutData clone() {
        DisplayLayoutData informationData = null;
        try {
            // The shallow copy shares context, environment and candidateData with the original.
            // Only the three fields below are replaced with their own clones.
            informationData = (DisplayLayoutData) super.clone();
            if (informationData == null) {
                return null;
            }
            // 数据结构中,部分需要 重新clone生成内容
            if (this.layoutData != null) {
                informationData.layoutData = this.layoutData.clone();
            }
            if (this.mDimens != null) {
                informationData.mDimens = this.mDimens.clone();
            }

            if (this.style != null) {
                informationData.style = this.style.clone();
            }

        } catch (CloneNotSupportedException e) {
            return null; // should never happen
        }
        return informationData;
    }

    public int getCurrentDisplay() {
        return 0;
    }

    public int getMenuShowOffset() {
        return 0;
    }
}
