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
        checkString ?: return false
        var flag = false
        // isLetter() is Unicode-aware, so Chinese characters count as letters too, not only ASCII.
        for (i in 0 until checkString.length) {
            if (checkString[i].isLetter()) {
                flag = true
                break
            }
        }
        return flag
    }

    fun String.containsChinese(): Boolean {
        // Each UTF-16 char is tested on its own.
        return any { isValidChineseChar(it) }
    }

    fun isValidChineseChar(char: Char): Boolean {
        // These first two ranges are the CJK Unified Ideographs block and Extension A.
        return char in '\u4E00'..'\u9FA5' ||
                char in '\u3400'..'\u4DBF' ||
                char.code in 131072..173791 ||
                char.code in 173824..177983 ||
                char.code in 177984..178205 ||
                char.code in 178208..183983 ||
                char.code in 183984..191456 ||
                char.code in 194560..195103
    }

}
