/*
 * Selection handling for older platforms: both entering and leaving selection mode use the
 * editor's context-menu actions for starting and stopping text selection alongside the mode flag,
 * and stopSelect does nothing when the mode is already off.
 */
package com.evnotec.inputmethod.process.impl;

import android.view.inputmethod.InputConnection;

import com.evnotec.inputmethod.process.interfaces.IImeService;

public class EditKeyHandlerLowerSdk extends EditKeyHandler {

    public EditKeyHandlerLowerSdk(IImeService iImeService) {
        super(iImeService);
    }

    @Override
    protected void startSelect() {
        InputConnection inputConnection = mImeService.getInputConnection();
        if (null != inputConnection) {
            inputConnection.performContextMenuAction(android.R.id.startSelectingText);
        }
        mInputModeManager.setSelected(true);
    }

    @Override
    protected void stopSelect() {
        if (isSelected()) {
            InputConnection inputConnection = mImeService.getInputConnection();
            if (null != inputConnection) {
                inputConnection.performContextMenuAction(android.R.id.stopSelectingText);
            }
            mInputModeManager.setSelected(false);
        }
    }

    @Override
    public String getSelectedText() {
        // Always null here, so callers get no selected text from this variant.
        return null;
    }
}
