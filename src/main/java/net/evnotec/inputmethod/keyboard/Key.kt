/*
 * Key holds one key's label, spoken description, icon, code, bounds, background color and the view
 * that draws it. Pressed state, enabled state and visibility are all read from or forwarded to
 * that view, with defaults when no view is attached. Equality and hashing depend only on text,
 * description and bounds, so a copy made by obtain, which never carries the view, still compares
 * equal to its source.
 */
package net.evnotec.inputmethod.keyboard

import android.content.res.ColorStateList
import android.graphics.Rect
import android.text.TextUtils
import android.view.View

/**
 * 存储 Key 的一些信息
 */

class Key {

    /**
     * 按键对应的文字内容
     */
    var text: CharSequence? = null
    /**
     *按键对应的名字，名字将通过辅助功能朗读出来
     */

    var description: CharSequence? = null

    /**
     * 按键对应的图标
     */
    var iconResId: Int = 0

    /**
     * 按键对应的ASCII码，或其他控制键
     */
    var code = 0

    /**
     * 按键区域
     */
    val keyBounds = Rect()

    /**
     * 按键显示的背景色
     */
    var backgroundColor: ColorStateList? = null

    /**
     * 按键的 View
     */
    var keyView: View? = null

    /**
     * 按下当前按键
     */
    fun pressed() {
        // With no view, nothing happens; only views that implement IKeyView are told about the
        // press.
        val v = keyView ?: return
        if (v is IKeyView)
            v.onKeyPressed(true)
    }

    /**
     * 恢复当前按键
     */
    fun reset() {
        val v = keyView ?: return
        if (v is IKeyView)
            v.onKeyPressed(false)
    }

    /**
     * 按键是否可用
     */
    fun isEnabled(): Boolean {
        val v = keyView
        // A key with no view counts as enabled.
        return v?.isEnabled ?: true
    }

    /**
     * 按键是否可见
     */
    fun isVisible(): Boolean {
        val v = keyView
        // A key with no view counts as visible; both INVISIBLE and GONE count as hidden.
        return v == null || v.visibility == View.VISIBLE
    }

    /**
     * 当前按键是否是 @ 符号
     */
    fun isSymbolAt(): Boolean {
        return TextUtils.equals(text, "@")
    }

    /**
     * 当前按键是否是0-9数字
     */
    fun isSingleDigit(): Boolean {
        // For example "7" gives true, "10" gives false because its length is 2, and null text
        // gives false.
        return text?.run {
            length == 1 && get(0) in '0'..'9'
        } ?: false
    }

    /**
     * 候选区域的索引
     */
    var index = 0

    /**
     * Code, icon, color, view and index are ignored, so two keys with the same label and bounds
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Key

        if (text != other.text) return false
        if (description != other.description) return false
        if (keyBounds != other.keyBounds) return false

        return true
    }

    /**
     * Hashes the same three fields that equals compares, so equal keys share a hash.
     */
    override fun hashCode(): Int {
        var result = text?.hashCode() ?: 0
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + keyBounds.hashCode()
        return result
    }

    override fun toString(): String {
        return "Key(text=$text, description=$description, keyBounds=$keyBounds, backgroundColor=$backgroundColor, keyView=$keyView, code=$code, candidatesIndex=$index)"
    }

    companion object {
        /**
         * The copy leaves keyView null; a null source gives a blank Key.
         */
        fun obtain(key: Key?): Key {
            if (key == null) return Key()
            return Key().apply {
                text = key.text
                description = key.description
                iconResId = key.iconResId
                code = key.code
                keyBounds.set(key.keyBounds)
                backgroundColor = key.backgroundColor
                index = key.index
            }
        }
    }
}
