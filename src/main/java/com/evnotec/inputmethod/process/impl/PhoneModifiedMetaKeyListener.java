/*
 * Tracks shift, alt and sym for a phone keyboard as a bit-packed long in mMetaState, moving each
 * modifier through pressed, used, released and locked as its key goes down and up.
 * handleModifierKeyEvent handles the modifier keys themselves, adjustMetaAfterKeypress is called
 * for other keys so a held modifier becomes used and a released one is dropped, and getMetaState
 * maps the result to integer flags. The three private fields carry state between these calls:
 * pressCount ignores key repeat, otherKeyPressed lets a lock survive only if no other key came in
 * between, and clearRequested suppresses the next modifier release.
 */
package com.evnotec.inputmethod.process.impl;

import android.view.KeyEvent;

/**
 * Each modifier (shift 1, alt 2, sym 4) keeps its state in these bits:
 * on (m), locked (m << 8), used (m << 24), pressed (m << 32) and
 * released (m << 40). The mask of a modifier covers all of them.
 */
public class PhoneModifiedMetaKeyListener extends BaseModifiedMetaKeyListener {
    /**
     * Set by setClearState whatever its argument and cleared by the next modifier down; while set,
     * the modifier up leaves the state untouched.
     */
    private boolean clearRequested = false;
    private int pressCount = 0;
    private boolean otherKeyPressed = false;

	@Override
    public long adjustMetaAfterKeypress(int keyCode, KeyEvent event) {
        final int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mMenuKeyPressed = true;
            } else {
                otherKeyPressed = true;
                // Any non-menu key down turns a pressed modifier into on plus used and drops one
                // that was released, so a released alt or sym applies to one key only.
                mMetaState = releaseTransientModifiers(mMetaState);
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mMenuKeyPressed = false;
            }
        }
        return mMetaState;
    }

    @Override
    public CaseState getCaseState() {
        // Any shift state other than OFF reports CAP_LOCK, even a shift that is only held; a state
        // not listed gives null.
        switch (getModifiedMetaState(META_SHIFT_ON)) {
        case OFF:
            return CaseState.LOWER;
        case PRESSED:
        case USED:
        case RELEASED:
        case LOCKED:
            return CaseState.CAP_LOCK;
        default:
            return null;
        }
    }

	@Override
    public final int getMetaState() {
        return toMetaState(mMetaState);
    }

    @Override
    public long handleModifierKeyEvent(int keyCode, KeyEvent event) {
        final int action = event.getAction();
        switch (action) {
        case KeyEvent.ACTION_DOWN:
            this.otherKeyPressed = false;
            this.clearRequested = false;

            // Ignore repeated presses while a modifier key is already down.
            if (pressCount != 1) {
                // pressCount goes from 0 to 1 on the first down and stays there, so auto-repeat
                // downs are ignored until the up resets it to 0.
                pressCount++;
                // Press down the modifier key.
                mMetaState = applyModifierDown(mMetaState, keyCode, event);
            }
            break;

        case KeyEvent.ACTION_UP:
            pressCount = 0;
            // After setClearState the release is skipped, so the modifier keeps its pressed or
            // locked bits.
            if (clearRequested) {
                break;
            }

            // Release the modifier key.
            mMetaState = applyModifierUp(mMetaState, keyCode, event);
            break;
        }

        return mMetaState;
    }

    @Override
    public boolean isShiftLock() {
        ModifiedMetaState state = getModifiedMetaState(META_SHIFT_ON);
        // True while shift is held or used by another key, not when it is locked.
        return state == ModifiedMetaState.PRESSED ? true : state == ModifiedMetaState.USED;
    }

    @Override
    public void setClearState(boolean clearEnableRunnable) {
        this.clearRequested = true;
    }

    /**
     * Applies a modifier down event to the specified metastate.
     */
    private long applyModifierDown(long state, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_SHIFT_LEFT:
            return pressModifier(state, META_SHIFT_ON, META_SHIFT_MASK);
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            return pressModifier(state, META_SHIFT_ON, META_SHIFT_MASK);
        case KeyEvent.KEYCODE_ALT_LEFT:
        case KeyEvent.KEYCODE_ALT_RIGHT:
        case KeyEvent.KEYCODE_NUM:
            return pressModifier(state, META_ALT_ON, META_ALT_MASK);
        case KeyEvent.KEYCODE_SYM:
            return pressModifier(state, META_SYM_ON, META_SYM_MASK);
        default:
            return state;
        }
    }

    /**
     * Applies a modifier up event to the specified metastate.
     */
    private long applyModifierUp(long state, int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_SHIFT_LEFT:
            return updateModifierFlags(state, META_SHIFT_ON, META_SHIFT_MASK, keyCode);
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            return updateModifierFlags(state, META_SHIFT_ON, META_SHIFT_MASK, keyCode);
        case KeyEvent.KEYCODE_ALT_LEFT:
        case KeyEvent.KEYCODE_ALT_RIGHT:
        case KeyEvent.KEYCODE_NUM:
            return updateModifierFlags(state, META_ALT_ON, META_ALT_MASK, keyCode);
        case KeyEvent.KEYCODE_SYM:
            return updateModifierFlags(state, META_SYM_ON, META_SYM_MASK, keyCode);
        default:
            return state;
        }
    }

    /**
     * Maps the internal state to {@link KeyEvent} meta flags.
     */
    private final int toMetaState(long state) {
        int result = 0;
        result |= selectModifierBit(state, 1, 0x1, 0x100);
        result |= selectModifierBit(state, 2, 0x2, 0x200);
        result |= selectModifierBit(state, 4, 0x4, 0x400);

        // Each modifier gives its low flag when on and its high flag when locked; the combinations
        // shift and alt on (0x3), shift locked with alt on (0x102) and shift and alt locked
        // (0x300) all collapse to alt alone (0x2).
        if (result == 0x3 || result == 0x102 || result == 0x300) {
            return 0x2;
        }

        return result;
    }

    /*
     * Update the state of the modifiers for each key.
     */
    private long updateModifierFlags(long state, int modifier, long mask, int keyCode) {
        long bit = modifier;
        // Trace for shift: a down from 0 gives on plus pressed; an up with no key in between
        // reaches the pressed branch and becomes on plus locked, which getMetaState reports as
        // 0x100. Typing a letter while shift is held makes it used, and the up then clears it.
        if ((state & (bit << USED_SHIFT)) != 0) {
            // The modifier was used by another key, release it completely.
            return state & ~mask;
        } else if ((state & (bit << PRESSED_SHIFT)) != 0) {
            // A pressed modifier is released: shift becomes locked,
            // the others are marked as released.
            if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
                return state & ~mask | bit | (bit << RELEASED_SHIFT);
            }
            return state & ~mask | bit | (bit << LOCKED_SHIFT);
        } else if ((state & (bit << LOCKED_SHIFT)) == 0) {
            // With the whole state at 0, a shift up after another key leaves only the shift locked
            // bit, without the on bit; with no key in between the state stays 0.
            if (state == 0 && (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
                return !otherKeyPressed ? 0L : modifier << LOCKED_SHIFT;
            }
            return state;
        } else if (!otherKeyPressed) {// 锁定状态
            return state & ~mask | bit | (bit << LOCKED_SHIFT);
        }
        return state & ~mask;
    }

    private int selectModifierBit(long state, int modifier, int leftKey, int rightKey) {
        if ((state & (modifier << LOCKED_SHIFT)) != 0) {
            return rightKey;
        } else if ((state & modifier) != 0) {
            return leftKey;
        }
        return 0;
    }

    private long releaseModifier(long state, int modifier, long mask) {
        long bit = modifier;
        if ((state & (bit << PRESSED_SHIFT)) != 0) {
            return (state & ~mask) | bit | (bit << USED_SHIFT);
        } else if ((state & (bit << RELEASED_SHIFT)) != 0) {
            return state & ~mask;
        }
        return state;
    }

    private long pressModifier(long state, int modifier, long mask) {
        long bit = modifier;
        // Order matters: a repeat on a pressed or used modifier is ignored, a press after release
        // locks it, a press on a locked one unlocks it, and only a modifier with no state gets on
        // plus pressed. For alt: down gives pressed, up gives released, down again gives locked.
        if ((state & (bit << PRESSED_SHIFT)) != 0) {
            return state;
        } else if ((state & (bit << RELEASED_SHIFT)) != 0) {
            return (state & ~mask) | bit | (bit << LOCKED_SHIFT);
        } else if ((state & (bit << USED_SHIFT)) != 0) {
            return state;
        } else if ((state & (bit << LOCKED_SHIFT)) != 0) {
            return state & ~mask;
        }
        return state | bit | (bit << PRESSED_SHIFT);
    }

    /**
     * Releases transient modifiers (shift, alt and sym).
     */
    private long releaseTransientModifiers(long state) {
        state = releaseModifier(state, META_SHIFT_ON, META_SHIFT_MASK);
        state = releaseModifier(state, META_ALT_ON, META_ALT_MASK);
        state = releaseModifier(state, META_SYM_ON, META_SYM_MASK);
        return state;
    }

}
