/*
 * Declares position-indexed access to combination words: count, text, choice and the selected
 * position.
 */
package com.evnotec.inputmethod.newui.view.control.interfaces;

public interface OnCombinationWordActionListener {

    int getCombinationWordCount();

    boolean chooseCombinationWord(int position);

    String getCombinationWord(int position);

    int getCombinationSelectPos();
}
