/*
 * Converts text to traditional Chinese through ChineseUtil, which init prepares with a context.
 * Text comes back unchanged when GlobalVariables.traditionalInput is off or when EmojiToText
 * treats it as emoji.
 */
package net.evnotec.inputmethod.utils

import android.content.Context
import java.util.HashMap
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.output.EmojiToText

object ZhConverterUtils {
    private val tsMap = HashMap<String, String>()
    fun init(context: Context) {
        ChineseUtil.getInstance(context, 0)
    }

    fun toTraditional(s: CharSequence?): CharSequence? {
        if (!GlobalVariables.traditionalInput) return s
        s ?: return null
        if (EmojiToText.isEmoji(s.toString())) return s
        return ChineseUtil.convert(s.toString(), 0)
    }
}
