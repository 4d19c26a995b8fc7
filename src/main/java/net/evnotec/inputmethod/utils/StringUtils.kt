/*
 * Tests strings for letters and for Chinese characters.
 */
package net.evnotec.inputmethod.utils

/**
 * 与String相关的公用方法
 */
object StringUtils {
    /**
     * 判断字符串中是否含有字母
     *
     * @param checkString 要检测的字符串
     * @return 是否包含
     */
    @JvmStatic
    fun judgeContainsStr(checkString: String?): Boolean {
        // Null and empty input both give false. isLetter is also true for Chinese characters.
        checkString ?: return false
        var flag = false
        for (i in 0 until checkString.length) {
            if (checkString[i].isLetter()) {
                flag = true
                break
            }
        }
        return flag
    }

    fun String.containsChinese(): Boolean {
        // Each code point is tested on its own, so surrogate pairs count as one character.
        var i = 0
        while (i < length) {
            val codePoint = Character.codePointAt(this, i)
            if (isChineseCodePoint(codePoint)) return true
            i += Character.charCount(codePoint)
        }
        return false
    }

    /**
     * One Char is at most 0xFFFF. Only the first two ranges in isChineseCodePoint can match here,
     * so use containsChinese for characters above that.
     */
    fun isValidChineseChar(char: Char): Boolean {
        return isChineseCodePoint(char.code)
    }

    private fun isChineseCodePoint(code: Int): Boolean {
        // The decimal ranges all start at 131072 or above, beyond any single Char, so only whole
        // code points from containsChinese can reach them.
        return code in '\u4E00'.code..'\u9FA5'.code ||
                code in '\u3400'.code..'\u4DBF'.code ||
                code in 131072..173791 ||
                code in 173824..177983 ||
                code in 177984..178205 ||
                code in 178208..183983 ||
                code in 183984..191456 ||
                code in 194560..195103
    }

}
