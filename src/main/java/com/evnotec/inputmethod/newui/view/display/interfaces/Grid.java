package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.evnotec.inputmethod.newui.entity.data.BaseData;
import com.evnotec.inputmethod.newui.entity.data.DimensData;
import com.evnotec.inputmethod.newui.entity.data.StyleData;
import com.evnotec.inputmethod.newui.entity.state.interfaces.InputModeSet;

/**
 * A node in a tree of focusable grids. Children are attached, detached, or fetched by data through
 * obtainChildGrid.
 */
public interface Grid extends FocusTarget {

    /**
     * Adds the specified grid as a child grid to the current grid.
     */
    void addChildGrid(Grid gridId);

    StyleData getBackStyle();

    DimensData getDimens();

    InputModeSet getInputModeSet();

    Rect getSize();

    /**
     * With createNewIfNotExist false, no child is created for unknown data.
     */
    Grid obtainChildGrid(BaseData data, boolean createNewIfNotExist);

    void onHoverChange();

    boolean onTouchEvent(MotionEvent motionEvent);

    /**
     * Removes the specified grid from the list of child grid.
     */
    void removeChildGrid(Grid grid);

    /**
     * Restore grid focusable status.
     */
    void reset();
}
