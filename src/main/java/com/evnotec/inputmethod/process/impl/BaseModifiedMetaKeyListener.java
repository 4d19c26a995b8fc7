/*
 * Keeps modifier-key state in one long bitfield, mMetaState, where each modifier bit (shift 1, alt
 * 2, sym 4) recurs at a base position and, shifted left, in locked (8), used (24), pressed (32)
 * and released (40) bands. Subclasses set the bits on key events, and this class reads them back
 * as states, clears them per modifier and resets them.
 */
package com.evnotec.inputmethod.process.impl;

public abstract class BaseModifiedMetaKeyListener {

    public enum CaseState {
        LOWER,
        UPPER,
        CAP_LOCK
    }

    /**
     * Decoded by getModifiedMetaState from one modifier's band bits.
     */
    public enum ModifiedMetaState {
        OFF,
        PRESSED,
        USED,
        RELEASED,
        LOCKED
    }

    /**
     * Example: shift 1 << 8 = 0x100, which is META_CAP_LOCKED.
     */
    protected static final int LOCKED_SHIFT = 8;

    public static final int META_ALT_LOCKED = 0x0200;

    public static final int META_ALT_ON = 2;

    /**
     * 50 = 2 | 16 | 32, which is alt plus its left and right bits as named in META_SYMBOLIC_NAMES;
     * 193 below is shift 1 | 64 | 128 in the same way.
     */
    public static final int META_ALT_STATE = 50;

    public static final int META_CAP_LOCKED = 0x0100;

    public static final int META_SHIFT_ON = 1;

    public static final int META_SHIFT_STATE = 193;

    public static final int META_SYM_LOCKED = 0x0400;

    public static final int META_SYM_ON = 4;

    public static final int META_SYM_STATE = 4;

    // Alt bit in the base, locked, used, pressed and released positions.
    protected static final long META_ALT_MASK = 2207646745090L;

    /**
     * Shift in the pressed band, 1 << 32; META_CAP_USED is 1 << 24.
     */
    protected static final long META_CAP_PRESSED = 4294967296L;

    protected static final long META_CAP_USED = 16777216L;

    // Shift bit in the base, locked, used, pressed and released positions.
    protected static final long META_SHIFT_MASK = 1103823372545L;

    // Sym bit in the base, locked, used, pressed and released positions.
    protected static final long META_SYM_MASK = 4415293490180L;

    protected static final int PRESSED_SHIFT = 32;

    protected static final int RELEASED_SHIFT = 40;

    /**
     * Entry i names bit 1 << i of an int meta state, and bits with no name show their hex value.
     */
    protected static final String[] META_SYMBOLIC_NAMES = new String[]{"META_SHIFT_ON", "META_ALT_ON",
            "META_SYM_ON", "META_FUNCTION_ON", "META_ALT_LEFT_ON", "META_ALT_RIGHT_ON",
            "META_SHIFT_LEFT_ON", "META_SHIFT_RIGHT_ON", "META_CAP_LOCKED", "META_ALT_LOCKED",
            "META_SYM_LOCKED", "0x00000800", "META_CTRL_ON", "META_CTRL_LEFT_ON",
            "META_CTRL_RIGHT_ON", "0x00008000", "META_META_ON", "META_META_LEFT_ON",
            "META_META_RIGHT_ON", "0x00080000", "META_CAPS_LOCK_ON", "META_NUM_LOCK_ON",
            "META_SCROLL_LOCK_ON", "0x00800000", "0x01000000", "0x02000000", "0x04000000",
            "0x08000000", "0x10000000", "0x20000000", "0x40000000", "0x80000000"};

    protected static final int USED_SHIFT = 24;

    protected boolean mCapsLockOn;

    protected boolean mMenuKeyPressed = false;

    protected long mMetaState = 0L;

    /**
     * Clears every bit in lockedKey, so one full mask drops a modifier from all bands.
     */
    private long clearMetaBits(long state, int bits, long lockedKey) {
        return state & ~lockedKey;
    }

    /**
     * Example: states = 1 wipes shift in every band but keeps alt and sym, and the updated state
     * is returned.
     */
    public long clearMetaKeyState(int states) {
        if ((states & android.view.KeyEvent.META_SHIFT_ON) != 0) {
            mMetaState = clearMetaBits(mMetaState, android.view.KeyEvent.META_SHIFT_ON,
                    META_SHIFT_MASK);
        }
        if ((states & android.view.KeyEvent.META_ALT_ON) != 0) {
            mMetaState = clearMetaBits(mMetaState, android.view.KeyEvent.META_ALT_ON, META_ALT_MASK);
        }
        if ((states & META_SYM_ON) != 0) {
            mMetaState = clearMetaBits(mMetaState, META_SYM_ON, META_SYM_MASK);
        }
        return mMetaState;
    }

    public abstract long adjustMetaAfterKeypress(int keyCode, android.view.KeyEvent event);

    public abstract CaseState getCaseState();

    /**
     * The first set band wins, checked in the order pressed, released, used, locked: with mask 1
     * and both 1 << 32 and 1 << 8 set, the result is PRESSED. A bit set only in the base position
     * gives OFF.
     */
    public ModifiedMetaState getModifiedMetaState(int mask) {
        if ((mMetaState & ((long) mask << PRESSED_SHIFT)) != 0) {
            return ModifiedMetaState.PRESSED;
        } else if ((mMetaState & ((long) mask << RELEASED_SHIFT)) != 0) {
            return ModifiedMetaState.RELEASED;
        } else if ((mMetaState & ((long) mask << USED_SHIFT)) != 0) {
            return ModifiedMetaState.USED;
        } else if ((mMetaState & ((long) mask << LOCKED_SHIFT)) != 0) {
            return ModifiedMetaState.LOCKED;
        }
        return ModifiedMetaState.OFF;
    }

    public abstract int getMetaState();

    public abstract long handleModifierKeyEvent(int keyCode, android.view.KeyEvent event);

    /**
     * Only the locked alt bit counts, so pressed or used alt alone gives false.
     */
    public boolean isAltLocked() {
        return (mMetaState & META_ALT_LOCKED) != 0;
    }

    public boolean isMenuPressed() {
        return mMenuKeyPressed;
    }

    public boolean isModifierKey(int keyCode, android.view.KeyEvent event) {
        return android.view.KeyEvent.isModifierKey(keyCode) ||
                keyCode == android.view.KeyEvent.KEYCODE_CAPS_LOCK;
    }

    public abstract boolean isShiftLock();

    public boolean isShiftUsed() {
        // Shift in the used band, 1 << 24.
        return (mMetaState & META_CAP_USED) != 0;
    }

    public long resetAllMetaState() {
        mMenuKeyPressed = false;
        mMetaState = 0;
        mCapsLockOn = false;
        return mMetaState;
    }

    public abstract void setClearState(boolean clearState);

    /**
     * Replaces every band at once without masking.
     */
    public void setImeMetaState(long metaState) {
        mMetaState = metaState;
    }

    public void updateCapsLockState(boolean capsLockOn) {
        mCapsLockOn = capsLockOn;
    }
}
