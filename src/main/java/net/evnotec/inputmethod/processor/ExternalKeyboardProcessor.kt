/*
 * Turns hardware keyboard events into either Key objects passed to KeyProcessor, the same path the
 * on-screen keys use, or text committed directly through InputProcessor. onKeyDown handles
 * letters, Ctrl shortcuts, navigation and editing keys, and swaps in full-width punctuation when
 * the current keyboard type is Chinese. onKeyUp handles a lone Shift tap and Caps Lock. The two
 * methods share isShiftOnly: onKeyDown rewrites it on every press and onKeyUp reads it, so
 * releasing Shift counts as a tap only if no other key went down in between. The quotation flags
 * persist across calls, so paired quotes alternate.
 */
package net.evnotec.inputmethod.processor

import android.view.KeyEvent
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.gesture.EditSelectorController
import net.evnotec.inputmethod.keyboard.Key
import net.evnotec.inputmethod.keyboard.KeyboardManager
import net.evnotec.inputmethod.keyboard.KeyboardType
import net.evnotec.inputmethod.output.SpeechController

class ExternalKeyboardProcessor(
    val keyProcessor: KeyProcessor,
    val inputProcessor: InputProcessor,
    val keyboardManager: KeyboardManager,
    val textCursorProcessor: TextCursorProcessor,
    val editSelectorController: EditSelectorController,
    val speechController: SpeechController
) {
    /**
     * Set by every onKeyDown and cleared by onKeyUp after a Shift tap. Pressing any non-Shift key
     * in between sets it back to false, so Shift+A then releasing Shift does not count as a tap.
     */
    var isShiftOnly = false

    /**
     * Chooses the opening or closing form for the next Chinese quote. It flips after each commit
     * and is never reset, so the first apostrophe gives ‘ and the second gives ’. Single and
     * double quotes alternate independently.
     */
    var isLeftDoubleQuotationMark = true
    var isLeftSingleQuotationMark = true

    /**
     * 来自特定硬件键盘解析输入和快捷键的功能
     * 如果需要扩展硬件键盘输入功能，在此方法中进行拓展
     * @param keycode 按键码值
     * @param event 按键事件对象
     * @return Boolean true，需要消费这个事件，停止向下分发，false，传递该事件
     */
    fun onKeyDown(keycode: Int, event: KeyEvent?): Boolean {
        // Set before the null check, so even a null event marks input as coming from the external
        // keyboard.
        GlobalVariables.inputFromExternalKeyboard = true
        event ?: return false
        // Vibration is switched off while the key is dispatched, so KeyProcessor calls made for
        // hardware keys do not vibrate. The finally block restores the saved value on every return
        // path, including when a call throws.
        val vibrationWasEnabled = GlobalVariables.enableVibration
        GlobalVariables.enableVibration = false
        try {
            // The mask keeps only the generic modifier flags, so the exact-equality checks below
            // work. Left or right Shift both reduce to META_SHIFT_ON, while Ctrl+Shift gives a
            // combined value that matches neither META_SHIFT_ON nor META_CTRL_ON.
            val modifierState = event.modifiers and (KeyEvent.META_SHIFT_ON or KeyEvent.META_ALT_ON or
                    KeyEvent.META_CTRL_ON or KeyEvent.META_META_ON or KeyEvent.META_CAPS_LOCK_ON)
            isShiftOnly = isShiftOnly(event)
            val keyboardType = keyboardManager.currentKeyboardType()
            val isChineseKeyboardType = keyboardType?.isChineseKeyboardType() ?: false
            // This relies on KEYCODE_A through KEYCODE_Z being contiguous.
            // keyCodeToString(KEYCODE_Q) gives "KEYCODE_Q", which becomes "Q" once the prefix is
            // stripped.
            if (KeyEvent.KEYCODE_A <= keycode && keycode <= KeyEvent.KEYCODE_Z) {
                // a~z 输入和快捷键功能
                val keyCodeStr = KeyEvent.keyCodeToString(keycode).replace("KEYCODE_", "")
                // Only Ctrl alone reaches the shortcut table. While candidates are showing, every
                // Ctrl+letter is consumed and does nothing, and unmapped letters are consumed too.
                if (modifierState == KeyEvent.META_CTRL_ON) {
                    if (inputProcessor.hasCandidates()) {
                        return true
                    }
                    // Ctrl+快捷键组合
                    when (keyCodeStr) {
                        "A" -> keyProcessor.onKeyUp(Key().apply { code = 6002 })
                        "X" -> keyProcessor.onKeyUp(Key().apply { code = 6006 })
                        "C" -> keyProcessor.onKeyUp(Key().apply { code = 6004 })
                        "V" -> keyProcessor.onKeyUp(Key().apply { code = 6005 })
                        "Y" -> keyProcessor.onKeyUp(Key().apply { code = 6016 })
                        "Z" -> keyProcessor.onKeyUp(Key().apply { code = 6016 })
                        else -> return true
                    }
                    return true
                } else if (event.metaState and KeyEvent.META_CAPS_LOCK_ON == KeyEvent.META_CAPS_LOCK_ON) {
                    // 大写锁定状态，按住Shift时输入小写
                    inputProcessor.commitText(
                        if (modifierState == KeyEvent.META_SHIFT_ON) {
                            keyCodeStr.lowercase()
                        } else {
                            keyCodeStr.uppercase()
                        }
                    )
                    return true
                } else {
                    // 普通输入，按住Shift时输入大写
                    keyProcessor.onKeyUp(Key().apply {
                        text = if (modifierState == KeyEvent.META_SHIFT_ON) {
                            keyCodeStr.uppercase()
                        } else {
                            keyCodeStr.lowercase()
                        }
                    })
                }
                return true
            } else if (keycode == KeyEvent.KEYCODE_SPACE) {
                keyProcessor.onKeyUp(Key().apply { code = 1003 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // While candidates are showing, only an unmodified Left sends 1006. Shift+Left and
                // other modified presses are consumed without any effect.
                if (inputProcessor.hasCandidates()) {
                    if (modifierState == 0) {
                        keyProcessor.onKeyUp(Key().apply { code = 1006 })
                    }
                    return true
                }
                // Selecting mode is set to true only when Shift is the sole modifier and is
                // cleared otherwise, before the movement code is sent. The state then carries over
                // to later keys such as Forward Delete.
                editSelectorController.isSelectingMode = modifierState == KeyEvent.META_SHIFT_ON
                keyProcessor.onKeyUp(Key().apply { code = 6011 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (inputProcessor.hasCandidates()) {
                    if (modifierState == 0) {
                        keyProcessor.onKeyUp(Key().apply { code = 1007 })
                    }
                    return true
                }
                editSelectorController.isSelectingMode = modifierState == KeyEvent.META_SHIFT_ON
                keyProcessor.onKeyUp(Key().apply { code = 6013 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
                // While candidates are showing, Up and Down are consumed without doing anything,
                // whatever the modifiers.
                if (inputProcessor.hasCandidates()) {
                    return true
                }
                editSelectorController.isSelectingMode = modifierState == KeyEvent.META_SHIFT_ON
                keyProcessor.onKeyUp(Key().apply { code = 6012 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (inputProcessor.hasCandidates()) {
                    return true
                }
                editSelectorController.isSelectingMode = modifierState == KeyEvent.META_SHIFT_ON
                keyProcessor.onKeyUp(Key().apply { code = 6014 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_ENTER) {
                keyProcessor.onKeyUp(Key().apply { code = 1004 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_DEL) {
                keyProcessor.onKeyUp(Key().apply { code = 1002 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_FORWARD_DEL) {
                if (inputProcessor.hasCandidates()) {
                    return true
                }
                // In selecting mode the event is handed back to the system. Otherwise one
                // surrounding character is removed through textCursorProcessor rather than
                // KeyProcessor.
                if (editSelectorController.isSelectingMode) {
                    // 选择模式下返回false，不消费该事件
                    return false
                } else {
                    textCursorProcessor.deleteSurroundingText(true)
                    return true
                }
            } else if (keycode == KeyEvent.KEYCODE_ESCAPE) {
                // With candidates showing, Escape sends 1010. Without them it sends 1001.
                if (inputProcessor.hasCandidates()) {
                    keyProcessor.onKeyUp(Key().apply { code = 1010 })
                    return true
                }
                keyProcessor.onKeyUp(Key().apply { code = 1001 })
                return true
            } else if (keycode == KeyEvent.KEYCODE_COMMA && isChineseKeyboardType) {
                inputProcessor.commitText(if (modifierState == KeyEvent.META_SHIFT_ON) "《" else "，")
                return true
            } else if (keycode == KeyEvent.KEYCODE_PERIOD && isChineseKeyboardType) {
                inputProcessor.commitText(if (modifierState == KeyEvent.META_SHIFT_ON) "》" else "。")
                return true
            } else if (keycode == KeyEvent.KEYCODE_SLASH && modifierState == KeyEvent.META_SHIFT_ON && isChineseKeyboardType) {
                inputProcessor.commitText("？")
                return true
            } else if (keycode == KeyEvent.KEYCODE_1 && modifierState == KeyEvent.META_SHIFT_ON && isChineseKeyboardType) {
                inputProcessor.commitText("！")
                return true
            } else if (keycode == KeyEvent.KEYCODE_GRAVE && modifierState == 0 && isChineseKeyboardType) {
                inputProcessor.commitText("\u00b7")
                return true
            } else if (keycode == KeyEvent.KEYCODE_4 && modifierState == KeyEvent.META_SHIFT_ON && isChineseKeyboardType) {
                inputProcessor.commitText("￥")
                return true
            } else if (keycode == KeyEvent.KEYCODE_BACKSLASH && modifierState == 0 && isChineseKeyboardType) {
                inputProcessor.commitText("、")
                return true
            } else if (keycode == KeyEvent.KEYCODE_SEMICOLON) {
                // Candidates take priority. A semicolon sends 1005 whether or not Shift is held,
                // and only without candidates does it commit a colon or semicolon.
                if (inputProcessor.hasCandidates()) {
                    keyProcessor.onKeyUp(Key().apply {
                        code = 1005
                    })
                    return true
                } else if (isChineseKeyboardType) {
                    inputProcessor.commitText(if (modifierState == KeyEvent.META_SHIFT_ON) "：" else "；")
                    return true
                } else {
                    inputProcessor.commitText(if (modifierState == KeyEvent.META_SHIFT_ON) ":" else ";")
                    return true
                }
            } else if (keycode == KeyEvent.KEYCODE_6 && modifierState == KeyEvent.META_SHIFT_ON && isChineseKeyboardType) {
                inputProcessor.commitText("……")
                return true
            } else if (keycode == KeyEvent.KEYCODE_9 && modifierState == KeyEvent.META_SHIFT_ON && isChineseKeyboardType) {
                inputProcessor.commitText("（")
                return true
            } else if (keycode == KeyEvent.KEYCODE_0 && modifierState == KeyEvent.META_SHIFT_ON && isChineseKeyboardType) {
                inputProcessor.commitText("）")
                return true
            } else if (keycode == KeyEvent.KEYCODE_APOSTROPHE) {
                if (isChineseKeyboardType) {
                    // Modifier combinations other than none or Shift alone commit nothing and flip
                    // no flag, but the event is still consumed.
                    when (modifierState) {
                        0 -> {
                            inputProcessor.commitText(if (isLeftSingleQuotationMark) "‘" else "’")
                            isLeftSingleQuotationMark = !isLeftSingleQuotationMark
                        }

                        KeyEvent.META_SHIFT_ON -> {
                            inputProcessor.commitText(if (isLeftDoubleQuotationMark) "“" else "”")
                            isLeftDoubleQuotationMark = !isLeftDoubleQuotationMark
                        }
                    }
                    return true
                }
                inputProcessor.commitText(if (modifierState == KeyEvent.META_SHIFT_ON) "\"" else "'")
                return true
            } else if (keycode == KeyEvent.KEYCODE_MINUS && modifierState == KeyEvent.META_SHIFT_ON) {
                inputProcessor.commitText(if (isChineseKeyboardType) "——" else "_")
                return true
            } else if (keycode == KeyEvent.KEYCODE_LEFT_BRACKET && modifierState == 0) {
                inputProcessor.commitText(if (isChineseKeyboardType) "【" else "[")
                return true
            } else if (keycode == KeyEvent.KEYCODE_RIGHT_BRACKET && modifierState == 0) {
                inputProcessor.commitText(if (isChineseKeyboardType) "】" else "]")
                return true
            }
            // Keys not matched above, including Chinese-only punctuation on other keyboard types,
            // are passed on to the system.
            return false
        } finally {
            GlobalVariables.enableVibration = vibrationWasEnabled
        }
    }

    fun onKeyUp(keycode: Int, event: KeyEvent?): Boolean {
        event ?: return false
        // 单独按下并松开Shift键
        if (isShiftOnly && (event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || event.keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
            val keyboardType = keyboardManager.currentKeyboardType()
            if (keyboardType == KeyboardType.KEYBOARD_EN_26) {
                keyProcessor.onKeyUp(Key().apply { code = 4010 })
            } else {
                keyProcessor.onKeyUp(Key().apply { code = 4009 })
            }
            isShiftOnly = false
            return true
        }
        if (keycode == KeyEvent.KEYCODE_CAPS_LOCK) {
            // The label comes from the key-up event's metaState, which already reflects the
            // toggled Caps Lock state, and is then spoken aloud.
            inputProcessor.clearCandidates()
            val label = if (event.metaState and KeyEvent.META_CAPS_LOCK_ON == KeyEvent.META_CAPS_LOCK_ON) {
                "大写"
            } else {
                "小写"
            }
            speechController.speak(label)
            return true
        }
        return false
    }

    companion object {
        // 只按下了Shift键，没有其他修饰键
        fun isShiftOnly(event: KeyEvent): Boolean {
            if (event.keyCode != KeyEvent.KEYCODE_SHIFT_LEFT && event.keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
                return false
            }
            return (event.modifiers and (KeyEvent.META_SHIFT_ON or KeyEvent.META_ALT_ON or
                    KeyEvent.META_CTRL_ON or KeyEvent.META_META_ON or KeyEvent.META_CAPS_LOCK_ON)) == KeyEvent.META_SHIFT_ON
        }
    }
}
