/*
 * Callback told which input mode types changed, the resulting mode, and whether the user caused
 * the change.
 */
package com.evnotec.inputmethod.newui.entity.state.interfaces;

import com.evnotec.inputmethod.newui.entity.state.impl.InputModeType;

import java.util.EnumSet;

public interface OnInputModeChangeListener {
    void onInputModeChange(EnumSet<InputModeType> changedTypes, InputMode mode, boolean fromUser);
}
