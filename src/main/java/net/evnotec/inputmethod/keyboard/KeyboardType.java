/*
 * Lists the keyboards and panels the input method can show. Each has a title string resource and a
 * numeric id running from 1 to 21 in declaration order. fromId turns a stored id back into a
 * constant. Four predicates group the constants into basic keyboards, root keyboards, Chinese
 * input keyboards and panels that need touch exploration.
 */
package net.evnotec.inputmethod.keyboard;

import com.evnotec.inputmethod.R;

public enum KeyboardType {

    KEYBOARD_PY_26(
            R.string.title_keyboard_py_26, 1),
    KEYBOARD_PY_9(
            R.string.title_keyboard_py_9, 2),
    KEYBOARD_EN_26(
            R.string.title_keyboard_en_26, 3),
    KEYBOARD_DIGIT(
            R.string.title_keyboard_digit, 4),
    KEYBOARD_SYMBOL(
            R.string.title_keyboard_symbol, 5),
    KEYBOARD_MORE_CANDIDATES(
            R.string.title_keyboard_more_candidates, 6),
    KEYBOARD_EMOJI(
            R.string.title_keyboard_emoji, 7),
    KEYBOARD_CLIPBOARD(
            R.string.clip_board, 8),
    KEYBOARD_VOICE_INPUT(
            R.string.voice_input, 9),
    KEYBOARD_SETTINGS(
            R.string.function_menu, 10),
    KEYBOARD_SWITCH_PANEL(
            R.string.select_input_type, 11),
    KEYBOARD_COMMON_WORDS(
            R.string.common_words, 12),
    KEYBOARD_AB(
            R.string.title_keyboard_ab, 13),
    KEYBOARD_EDIT(
            R.string.title_keyboard_edit, 14),
    KEYBOARD_OPTIMIZED_EXPRESSION(
            R.string.optimized_expression, 15),
    KEYBOARD_SPELLING_CORRECTION(
            R.string.spelling_correction, 16),
    KEYBOARD_BRAILLE(
            R.string.title_keyboard_braille, 17),
    KEYBOARD_HALF_BRAILLE(
            R.string.title_keyboard_half_braille, 18),
    KEYBOARD_EMPTY(
            R.string.title_keyboard_empty, 19),
    KEYBOARD_TRANSLATION(
            R.string.translation, 20),
    KEYBOARD_CLOUD_CLIP(
            R.string.cloud_clip, 21);

    /**
     * Android string resource id used as the title.
     */
    public int titleResId;
    /**
     * fromId matches on this value, not on the ordinal, so reordering the constants keeps stored
     * ids valid as long as the numbers stay the same.
     */
    public int id;

    KeyboardType(int titleResId, int id) {
        this.titleResId = titleResId;
        this.id = id;
    }

    /**
     * The five text-entry layouts: both pinyin keyboards, the English 26-key keyboard and both
     * braille keyboards.
     */
    public boolean isBasicKeyboard() {
        return this == KEYBOARD_PY_9
                || this == KEYBOARD_BRAILLE
                || this == KEYBOARD_HALF_BRAILLE
                || this == KEYBOARD_PY_26
                || this == KEYBOARD_EN_26;
    }

    /**
     * Seven panels: the list-style views (clipboard, cloud clip, common words, optimized
     * expression, translation, spelling correction) plus the empty keyboard.
     */
    public boolean keyboardNeedTouchExploration() {
        return this == KEYBOARD_CLIPBOARD
                || this == KEYBOARD_EMPTY
                || this == KEYBOARD_COMMON_WORDS
                || this == KEYBOARD_OPTIMIZED_EXPRESSION
                || this == KEYBOARD_TRANSLATION
                || this == KEYBOARD_CLOUD_CLIP
                || this == KEYBOARD_SPELLING_CORRECTION;
    }

    /**
     * The same set as isBasicKeyboard, plus KEYBOARD_VOICE_INPUT.
     */
    public boolean isRootKeyboard() {
        return this == KEYBOARD_PY_9
                || this == KEYBOARD_PY_26
                || this == KEYBOARD_EN_26
                || this == KEYBOARD_BRAILLE
                || this == KEYBOARD_HALF_BRAILLE
                || this == KEYBOARD_VOICE_INPUT;
    }

    /**
     * The isBasicKeyboard set without KEYBOARD_EN_26, that is, the pinyin and braille layouts.
     */
    public boolean isChineseKeyboardType() {
        return this == KEYBOARD_PY_9
                || this == KEYBOARD_PY_26
                || this == KEYBOARD_HALF_BRAILLE
                || this == KEYBOARD_BRAILLE;
    }

    /**
     * Linear scan over values(). fromId(5) returns KEYBOARD_SYMBOL, and an id with no match, such
     * as 0 or 99, falls back to KEYBOARD_PY_9 rather than null.
     */
    public static KeyboardType fromId(final int _id) {
        for (KeyboardType t : values()) {
            if (t.id == _id) {
                return t;
            }
        }
        return KEYBOARD_PY_9;
    }
}
