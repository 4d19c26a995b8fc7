/*
 * Static facade that forwards every meta-key query and update to one shared
 * BaseModifiedMetaKeyListener, so every caller sees the same modifier state.
 * setModifiedMetaKeyListener installs that listener and must run first: every other method
 * dereferences it directly, except resetAllMetaState, which returns 0 while none is set.
 */
package com.evnotec.inputmethod.process.impl;

import android.view.KeyEvent;

/**
 * Util class to deal with handling and managing of meta keys.
 */
public class ModifiedMetaKeyHelper {

    /**
     * Single listener behind every static method; replacing it switches all callers to the new
     * listener's state at once.
     */
    private static BaseModifiedMetaKeyListener modifiedMetaKeyListener;

    public static void adjustMetaAfterKeypress(int keyCode, KeyEvent event) {
        modifiedMetaKeyListener.adjustMetaAfterKeypress(keyCode, event);
    }

    public static void clearMetaKeyState(int which) {
        modifiedMetaKeyListener.clearMetaKeyState(which);
    }

    public static BaseModifiedMetaKeyListener.CaseState getCaseState() {
        return modifiedMetaKeyListener.getCaseState();
    }

    public static int getMetaState() {
        return modifiedMetaKeyListener.getMetaState();
    }

    public static BaseModifiedMetaKeyListener.ModifiedMetaState getModifiedMetaState(int which) {
        return modifiedMetaKeyListener.getModifiedMetaState(which);
    }

    public static long handleModifierKeyEvent(int keyCode, KeyEvent event) {
        return modifiedMetaKeyListener.handleModifierKeyEvent(keyCode, event);
    }

    public static boolean isAltLocked() {
        return modifiedMetaKeyListener.isAltLocked();
    }

    public static boolean isMenuPressed() {
        return modifiedMetaKeyListener.isMenuPressed();
    }

    public static boolean isModifierKey(int keyCode, KeyEvent event) {
        return modifiedMetaKeyListener.isModifierKey(keyCode, event);
    }

    public static boolean isShiftLock() {
        return modifiedMetaKeyListener.isShiftLock();
    }

    public static boolean isShiftUsed() {
        return modifiedMetaKeyListener.isShiftUsed();
    }

    public static long resetAllMetaState() {
        // Tolerates a missing listener so a reset can be requested before one is installed,
        // returning 0 instead of throwing.
        return modifiedMetaKeyListener == null ? 0 : modifiedMetaKeyListener.resetAllMetaState();
    }

    public static void setClearState(boolean clearEnableRunnable) {
        modifiedMetaKeyListener.setClearState(clearEnableRunnable);
    }

    public static void setImeMetaState(long imeMetaState) {
        modifiedMetaKeyListener.setImeMetaState(imeMetaState);
    }

    /**
     * No null check here: passing null makes every method except resetAllMetaState throw.
     */
    public static void setModifiedMetaKeyListener(BaseModifiedMetaKeyListener listener) {
        modifiedMetaKeyListener = listener;
    }

    public static void updateCapsLockState(boolean capsLock) {
        modifiedMetaKeyListener.updateCapsLockState(capsLock);
    }
}
