/*
 * Fills a flexbox panel with one key per emoji from the space-separated list, records the panel's
 * window bounds and registers the keys of row_1.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexboxLayout
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.GlobalVariables

/**
 * 表情面板，分页显示常用表情，点击上屏
 */
class EmojiKeyboardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FlexboxKeyLayout(context, attrs, defStyleAttr) {
    override val columnCount = 6
    override val rowCount = 4
    override val flexboxKeyCode = 3011
    override var flexboxLayout: FlexboxLayout? = null

    override fun flexGrow(): Boolean = false

    override fun onViewCreated() {
        val layout = findViewById<FlexboxLayout>(R.id.emojis)
        // Outside focus mode the emoji grid is hidden from accessibility services.
        if (!GlobalVariables.focusMode) {
            layout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        flexboxLayout = layout
        // Splitting on single spaces keeps an emoji with a variation selector as one item; a
        // double space in the list would add an empty item.
        addItems(EMOJIS.split(" "))
        val location = IntArray(2)
        layout.getLocationInWindow(location)
        flexboxLayoutBounds.set(location[0], location[1], location[0] + layout.width, location[1] + layout.height)
        calcRowKeys(findViewById<ViewGroup>(R.id.row_1))
    }

    companion object {
        const val EMOJIS = "😀 😁 😂 🤣 😃 😄 😅 😆 😉 😊 😋 😎 😍 😘 🥰 😗 🙂 🤗 🤩 🤔 😐 😑 😶 🙄 " +
                "😏 😣 😥 😮 😯 😪 😫 😴 😌 😛 😜 😝 😒 😓 😔 😕 🙃 😲 😭 😢 😤 😠 😡 🤯 " +
                "👍 👎 👏 🙏 🤝 💪 👌 ✌️ ❤️ 💔 🌹 🎉 🔥 ⭐ ☀️ 🌙 🍉 🍺 ☕ 🎂 🐶 🐱 💯 ✅"
    }
}
