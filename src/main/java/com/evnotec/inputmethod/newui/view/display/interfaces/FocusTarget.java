package com.evnotec.inputmethod.newui.view.display.interfaces;

import android.graphics.RectF;

import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;

/**
 * Focus contract modeled on View focus, but it moves between grids and searches by a keypad
 * Direction. findFocus and focusSearch can return null, so callers must check. The requestFocus
 * overloads fall back to neighbours in the given direction when the default grid cannot take
 * focus.
 */
public interface FocusTarget {
    /**
     * Clears focus from the current grid if this grid is focused.
     */
    void clearFocus();

    /**
     * Returns the current focused grid.
     *
     * @return The current focused grid or null if none is focused.
     */
    Grid findFocus();

    /**
     * Find the focusable grid that's the neighbour of the current focused grid, in the given
     * direction.
     *
     * @return The next focusable grid that neighbour the focused grid, null if there is no neighbour
     * grid.
     */
    Grid focusSearch(OnKeyActionListener.Direction direction);

    /**
     * Returns true if this grid or one of its descendants in the view hierarchy has focus.
     *
     * @return True if this grid or one of its descendants has focus.
     */
    boolean hasFocus();

    /**
     * Returns true if the focusable can take focus, like default grid, current grid, etc.
     *
     * @return True if the focusable can take focus.
     */
    boolean hasFocusable();

    /**
     * Returns true if the focusable can take focus.
     *
     * @return True if the focusable can take focus.
     */
    boolean isFocusable();

    /**
     * Sets default grid as the grid that will take focus when the parent grid is focused.
     *
     * @return True if the this grid or any of its children can take focus.
     */
    boolean requestFocus();

    /**
     * Sets default grid as the grid that will take focus when the parent grid is focused, if the
     * default grid is unacceptable, then continue to try its neighbour grid in the given direction.
     *
     * @return True if the this grid or any of its children can take focus.
     */
    boolean requestFocus(OnKeyActionListener.Direction direction);

    /**
     * Sets default grid as the grid that will take focus when the parent grid is focused, if the
     * default grid is unacceptable, then continue to try its neighbour grid in the given direction.
     *
     * @param vertexPoint where the grid of key focused accords to the point
     * @return True if the this grid or any of its children can take focus.
     */
    boolean requestFocus(OnKeyActionListener.Direction direction, RectF vertexPoint);
}
