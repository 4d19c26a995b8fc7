/*
 * Selection handling for newer platforms: entering selection mode sends the editor's
 * start-selecting context action and sets the mode flag, and leaving collapses the selection
 * before clearing the flag. While selection mode is on, each direction key from the base class is
 * wrapped in right-shift down and up events, so the move is made with shift held.
 */
package com.evnotec.inputmethod.process.impl;

import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.evnotec.inputmethod.newui.view.control.interfaces.OnKeyActionListener;
import com.evnotec.inputmethod.process.interfaces.IImeService;

public class EditKeyHandlerHighterSdk extends EditKeyHandler {

    public EditKeyHandlerHighterSdk(IImeService iImeService) {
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
                ExtractedText extractedText = getExtractedText();
                if (null != extractedText) {
                    // Collapses onto selectionEnd, which may lie before selectionStart; stopSelect
                    // does nothing when selection mode is already off.
                    inputConnection.setSelection(extractedText.selectionEnd,
                            extractedText.selectionEnd);
                }
            }
            mInputModeManager.setSelected(false);
        }
    }

    @Override
    public String getSelectedText() {
        if (mImeService == null) {
            return null;
        }
        InputConnection ic = mImeService.getInputConnection();
        if (ic != null) {
            // Reads the selection with flags 0; null when there is no service, connection or
            // selection.
            CharSequence cs = ic.getSelectedText(0);
            return cs != null ? cs.toString() : null;
        } else {
            return null;
        }
    }

    @Override
    public void handleDirectionKey(OnKeyActionListener.Direction direction, int notifyTalkback) {
        InputConnection inputConnection = mImeService.getInputConnection();
        if (isSelected() && null != inputConnection) {
            // The shift events go straight to the connection, around the base class's arrow event,
            // so both the down and the up wrap the whole move.
            inputConnection.sendKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_RIGHT));
            super.handleDirectionKey(direction, notifyTalkback);
            inputConnection.sendKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_RIGHT));
        } else {
            super.handleDirectionKey(direction, notifyTalkback);
        }
    }
}
