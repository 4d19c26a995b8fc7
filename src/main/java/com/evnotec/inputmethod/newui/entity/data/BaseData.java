/*
 * Base of the theme layout tree, in which each node owns a DimensData for its size and position
 * and lays out its children recursively. loadAll loads the node's images, asks the subclass for
 * its children and, if there are any, calls layoutChild. layoutChild sizes each child within the
 * node's inner box, places it by layout type and then calls the child's loadAll, so the tree is
 * measured top-down and depth-first. Positions are kept relative to the enclosing real view and as
 * absolute coordinates.
 */
package com.evnotec.inputmethod.newui.entity.data;

import android.graphics.Rect;

import com.evnotec.inputmethod.newui.entity.state.interfaces.InputMode;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

import java.util.ArrayList;

/**
 * Subclasses supply the children, input modes, layout type, image loading and whether the node is
 * a real view; all sizing and placing logic is shared here.
 */
@SuppressWarnings("serial")
public abstract class BaseData implements Cloneable {
    /**
     * Created lazily by getDimens, so getDimens never returns null. merge can make two nodes share
     * one instance.
     */
    protected DimensData mDimens;
    protected String mTag;
    /**
     * Defaults to 0; subclasses such as AreaData set their own code in the constructor.
     */
    protected int mThemeType;

    /**
     * When true, leftover space in a VERTICAL or HORIZONTAL layout whose children all have fixed
     * sizes is handed to those children. The base returns false, so that space stays empty.
     */
    protected boolean fillParent() {
        return false;
    }

    public abstract ArrayList<BaseData> getChilds(InputMode inputMode);

    public DimensData getDimens() {
        if (null == mDimens) {
            mDimens = new DimensData();
        }
        return mDimens;
    }

    public abstract InputModeSet getInputModeSet();

    public abstract AreaData.LayoutType getLayoutType();

    /**
     * A real view starts its children at its own origin. A node that is not a real view draws into
     * its parent's view, so its children are offset by its own position there. Example: a non-real
     * node at y 40 puts its first child at y 40 plus margins.
     */
    protected float getOffsetXInView() {
        if (isRealView()) {
            return 0;
        } else {
            return getDimens().getX();
        }
    }

    protected float getOffsetYInView() {
        if (isRealView()) {
            return 0;
        } else {
            return getDimens().getY();
        }
    }

    protected abstract boolean isRealView();

    public String getTag() {
        return mTag;
    }

    public int getThemeType() {
        return mThemeType;
    }

    protected float getViewAbsX() {
        return getDimens().getViewAbsX();
    }

    protected float getViewAbsY() {
        return getDimens().getViewAbsY();
    }

    /**
     * 只适合当前view为非layout类型的情况
     * 
     * @param x
     * @param y
     */
    public void layout(float x, float y) {
        DimensData dimens = getDimens();
        boolean ret = dimens.measureWidth(x);
        if (!ret) {
            dimens.setWidth(x);
        }
        ret = dimens.measureHeight(y);
        if (!ret) {
            dimens.setHeight(y);
        }
    }

    /**
     * 所有child按照什么样的布局方式进行排列
     * 
     * @param inputMode
     * @param keyDataSet
     * @param mainRatio
     * @param crossRatio
     */
    public void layoutChild(boolean enableCache, InputMode inputMode,
            ArrayList<BaseData> keyDataSet, float mainRatio, float crossRatio) {
        DimensData dimensData = this.getDimens();
        float width = dimensData.getWidth();
        float height = dimensData.getHeight();
        Rect padding = dimensData.getPadding();
        if (null != padding) {
            width = width - padding.left - padding.right;
            height = height - padding.top - padding.bottom;
        }
        int size = keyDataSet.size();
        if (0 == size) {
            return;
        }
        switch (this.getLayoutType()) {
        case VERTICAL:
            // children without a fixed height share the remaining height
            ArrayList<BaseData> list = new ArrayList<BaseData>();
            float occuppied = 0;
            for (int i = 0; i < size; i++) {
                BaseData child = keyDataSet.get(i);
                DimensData dimens = child.getDimens();
                // Margins are measured first because both the occupied total and the fallback
                // width depend on them.
                dimens.measureMargin(width, height, mainRatio, crossRatio);
                
                boolean ret = dimens.measureHeight(height, crossRatio);
                // Fixed heights count toward the occupied total, and the other children are set
                // aside. Every child's top and bottom margin counts, whether its height is fixed
                // or not.
                if (ret) {
                    occuppied += dimens.getHeight();
                } else {
                    list.add(child);
                }

                float reserv = width;
                Rect margin = dimens.getMargin();
                if (null != margin) {
                    occuppied = occuppied + margin.top + margin.bottom;
                    reserv = reserv - margin.left - margin.right;
                }

                // A child with no width of its own gets the inner width less its side margins.
                ret = dimens.measureWidth(width, mainRatio);
                if (!ret) {
                    dimens.setWidth(reserv);
                }

            }
            // Example: inner height 200, one child fixed at 50 with margins of 5 above and below,
            // and two children with no height. Occupied is 60 and reserved is 140, so each of the
            // two gets 70. When reserved is 0 or less nothing changes, and fixed children may run
            // past the bottom.
            float reserved = height - occuppied;
            if (reserved > 0) {
                if (list.size() > 0) {
                    float average = reserved / list.size();
                    for (BaseData baseData : list) {
                        baseData.getDimens().setHeight(average);
                    }
                } else {
                    // If no child is flexible and fillParent is set, a single child takes the
                    // whole inner box and loses its margin. With several children, each grows by
                    // an equal share of the leftover.
                    if (this.fillParent()) {
                        if (size == 1) {
                            BaseData last = keyDataSet.get(0);
                            DimensData child = last.getDimens();
                            if(null!=child && null!=child.getMargin()){
                                child.setMargin(null);
                            }
                            child.setWidth(width);
                            child.setHeight(height);
                        } else{
                            float average = reserved / size;
                            for (BaseData baseData : keyDataSet) {
                                DimensData child = baseData.getDimens();
                                child.setHeight(child.getHeight() + average);
                            }
                        }
                    }

                }
            }

            // In the second pass, the cursor starts at this node's offset in its view and advances
            // by each child's top margin, height and bottom margin. Padding top is added to every
            // child's y but not to the cursor, so it shifts all children equally. Example: offset
            // 0, padding top 4, a first child with margin 2 above, height 70 and 3 below gets y 6
            // and moves the cursor to 75. A next child with no margin gets y 79.
            float currentHeightInView = getOffsetYInView();
            for (int i = 0; i < size; i++) {
                BaseData child = keyDataSet.get(i);
                DimensData dimens = child.getDimens();
                Rect margin = dimens.getMargin();
                int left = 0;
                int top = 0;
                int bottom = 0;
                if (null != margin) {
                    left = margin.left;
                    top = margin.top;
                    bottom = margin.bottom;
                }
                int l = 0;
                int t = 0;
                if (null != padding) {
                    l = padding.left;
                    t = padding.top;
                }
                
                dimens.setX(getOffsetXInView() + 0 + left + l);
                float y = currentHeightInView + top;
                dimens.setY(y + t);
                currentHeightInView = y + dimens.getHeight()
                        + bottom;
                
                // A real child's absolute position is this node's absolute position plus its own
                // offset. A child that is not a real view keeps this node's absolute position,
                // because its x and y are already in the shared view's coordinates.
                if(child.isRealView()){
                    dimens.setViewAbsX(getViewAbsX() + dimens.getX());
                    dimens.setViewAbsY(getViewAbsY() + dimens.getY());
                }
                else{
                    dimens.setViewAbsX(getViewAbsX());
                    dimens.setViewAbsY(getViewAbsY());
                }
                
                // Padding depends on the final size, so it is measured only now. Loading the child
                // right away lays out its whole subtree before the next sibling.
                dimens.measurePadding(dimens.getWidth(), dimens.getHeight(),
                        mainRatio, crossRatio);
                child.loadAll(enableCache, inputMode, mainRatio, crossRatio);
            }

            break;
        // The same two passes as VERTICAL with the axes swapped. Fixed widths plus every side
        // margin form the occupied total. A missing height becomes the inner height less the top
        // and bottom margins.
        case HORIZONTAL:
            // children without a fixed width share the remaining width
            ArrayList<BaseData> cubicleList = new ArrayList<BaseData>();
            float cubicleOccuppied = 0;
            for (int i = 0; i < size; i++) {
                BaseData child = keyDataSet.get(i);
                DimensData dimens = child.getDimens();
                dimens.measureMargin(width, height, mainRatio, crossRatio);

                boolean ret = dimens
                        .measureWidth(width, mainRatio);
                if (ret) {
                    cubicleOccuppied += dimens.getWidth();
                } else {
                    cubicleList.add(child);
                }

                float reserv = height;
                Rect margin = dimens.getMargin();
                if (null != margin) {
                    cubicleOccuppied = cubicleOccuppied + margin.left
                            + margin.right;
                    reserv = reserv - margin.top
                            - margin.bottom;
                }

                ret = dimens
                        .measureHeight(height, crossRatio);
                if (!ret) {
                    dimens.setHeight(reserv);
                }

            }
            float cubicleReserved = width - cubicleOccuppied;
            if (cubicleReserved > 0) {
                if (cubicleList.size() > 0) {
                    float average = cubicleReserved / cubicleList.size();
                    for (BaseData baseData : cubicleList) {
                        baseData.getDimens().setWidth(average);
                    }
                } else {
                    if (this.fillParent()) {
                        if (size == 1) {
                            BaseData last = keyDataSet.get(0);
                            DimensData child = last.getDimens();
                            if(null!=child && null!=child.getMargin()){
                                child.setMargin(null);
                            }
                            child.setWidth(width);
                            child.setHeight(height);
                        } else{
                            float average = cubicleReserved / size;
                            for (BaseData baseData : keyDataSet) {
                                DimensData child = baseData.getDimens();
                                child.setWidth(child.getWidth() + average);
                            }
                        }
                    }
                }
            }

            // The cursor advances by left margin, width and right margin. Each y is this node's
            // offset plus the child's top margin and this node's padding top; bottom margins are
            // not used.
            float currentCubicleWidthInView = getOffsetXInView();
            for (int i = 0; i < size; i++) {
                BaseData child = keyDataSet.get(i);
                DimensData dimens = child.getDimens();
                Rect margin = dimens.getMargin();
                int t = 0;
                int l = 0;
                int r = 0;
                int left = 0;
                int top = 0;
                if (null != margin) {
                    t = margin.top;
                    l = margin.left;
                    r = margin.right;
                }
                if (null != padding) {
                    left = padding.left;
                    top = padding.top;
                }
                float x = currentCubicleWidthInView + l;
                dimens.setX(x + left);
                currentCubicleWidthInView = x
                        + dimens.getWidth() + r;
               dimens.setY(getOffsetYInView() + t + top);
               
               if(child.isRealView()){
                   dimens.setViewAbsX(getViewAbsX() + dimens.getX());
                   dimens.setViewAbsY(getViewAbsY() + dimens.getY());
               }
               else{
                   dimens.setViewAbsX(getViewAbsX());
                   dimens.setViewAbsY(getViewAbsY());
               }
               
               dimens.measurePadding(dimens.getWidth(), dimens.getHeight(),
                       mainRatio, crossRatio);
               child.loadAll(enableCache, inputMode, mainRatio, crossRatio);
            }

            break;
        // A child without its own size fills the whole inner box, margins not subtracted. Its
        // coordinates come from measureCoordinateX and measureCoordinateY against the inner size,
        // then shift by its left and top margin and this node's padding.
        case ABSOLUTE:
            for (int i = 0; i < keyDataSet.size(); i++) {
                BaseData child = keyDataSet.get(i);
                DimensData dimens = child.getDimens();
                dimens.measureMargin(width, height, mainRatio, crossRatio);
                boolean ret = dimens
                        .measureWidth(width, mainRatio);
                if (!ret) {
                    dimens.setWidth(width);
                }
                ret = dimens
                        .measureHeight(height, crossRatio);
                if (!ret) {
                    dimens.setHeight(height);
                }

                dimens.measureCoordinateX(width);
                dimens.measureCoordinateY(height);

                Rect margin = dimens.getMargin();
                int left = 0;
                int top = 0;
                if (null != margin) {
                    left = margin.left;
                    top = margin.top;
                }
                if(null != padding){
                    left += padding.left;
                    top += padding.top;
                }
                dimens.setX(dimens.getX() + left);
                dimens.setY(dimens.getY() + top);
                
                if(child.isRealView()){
                    dimens.setViewAbsX(getViewAbsX() + dimens.getX());
                    dimens.setViewAbsY(getViewAbsY() + dimens.getY());
                }
                else{
                    dimens.setViewAbsX(getViewAbsX());
                    dimens.setViewAbsY(getViewAbsY());
                }
                
                dimens.measurePadding(dimens.getWidth(), dimens.getHeight(),
                        mainRatio, crossRatio);
                child.loadAll(enableCache, inputMode, mainRatio, crossRatio);
            }
            break;
        }

    }

    /**
     * 所有加载操作都由此入口启动
     * 
     * @param enableCache
     * @param inputMode
     * @param mainRatio
     * @param crossRatio
     */
    public void loadAll(boolean enableCache, InputMode inputMode,
            float mainRatio, float crossRatio) {
        this.loadImage(enableCache);
        this.loadChild(enableCache, inputMode, mainRatio, crossRatio);
    }

    /**
     * Returns false when the subclass reports no children, which lets subclasses such as AreaData
     * fall back to other content; it returns true after laying them out.
     */
    protected boolean loadChild(boolean enableCache, InputMode inputMode,
            float mainRatio, float crossRatio) {
        ArrayList<BaseData> list = this.getChilds(inputMode);
        if (null == list) {
            return false;
        }
        int size = list.size();
        if (0 == size) {
            return false;
        }
        this.layoutChild(enableCache, inputMode, list, mainRatio, crossRatio);
        return true;
    }

    protected abstract void loadImage(boolean enableCache);

    /**
     * Only the dimensions are taken, by reference, so this node and data then share one DimensData
     * and later layout of either changes both. A key with no dimensions leaves this node
     * unchanged.
     */
    public void merge(KeyData data) {
        if (null == data) {
            return;
        }
        if (null != data.mDimens) {
            this.mDimens = data.mDimens;
        }
    }

    public void setDimens(DimensData dimens) {
        this.mDimens = dimens;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setThemeType(int themeType) {
        this.mThemeType = themeType;
    }

    @Override
    public BaseData clone() {
        try {
            BaseData data = (BaseData) super.clone();
            if (null == data) {
                return null;
            }
            if (null != mDimens) {
                data.mDimens = mDimens.clone();
            }
            return data;
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

}
