/*
 * Rewrites recognized speech text. The word converter resolves a phrase such as "木子李的李" to a
 * single character. The punctuation converter turns spoken punctuation names into symbols. If the
 * word converter changes the text, that result is returned and punctuation is not processed.
 */
package net.evnotec.inputmethod.speech

import com.github.promeg.pinyinhelper.Pinyin
import net.evnotec.inputmethod.GlobalVariables
import java.util.regex.Pattern

class PunctuationConverter {

    val punctuationMap = mapOf(
        "逗号" to "，",
        "句号" to "。",
        "感叹号" to "！",
        "问号" to "？",
        "冒号" to "：",
        "分号" to "；",
        "省略号" to "…",
        "顿号" to "、"
    )

    /**
     * Two to four characters, then 的, then one non-punctuation character, then an optional
     * punctuation mark; matches() requires the whole text to fit.
     */
    val pattern: Pattern = Pattern.compile(".{2,4}的[^，。！？][，。！？]?")

    fun convert(text: String?): String {
        if (text == null) return ""
        var convertResult: String = text
        if (GlobalVariables.enablewordConverter) {
            val convertText = replaceStructures(text)
            val res = if (convertText == "") text else convertText
            if (res != text) {
                return res
            }
            convertResult = res
        }
        if (GlobalVariables.enablePunctuationConverter) {
            // The text is left untouched unless it names at least one punctuation mark.
            val containsPunc = punctuationMap.any { text.contains(it.key) }
            if (!containsPunc) return convertResult
            val regex = "[。，？！；、：]".toRegex()
            // Existing marks are stripped first so a named mark is not doubled; for example,
            // "你好逗号。" becomes "你好逗号" and then "你好，".
            convertResult = text.replace(regex, "")
            for (entry in punctuationMap) {
                convertResult = convertResult.replace(entry.key, entry.value)
            }
        }
        return convertResult
    }

    fun replaceStructures(text: String): String {
        val matcher = pattern.matcher(text)
        if (!matcher.matches()) return text
        // The index of 的, two before the end or before the final mark. For "木子李的李", which has
        // length 5, it is 5-2=3, so words becomes "木子李" and "李".
        val sep = (if (text.last() in "，。！？") text.length - 1 else text.length) - 2
        val words = listOf(text.substring(0, sep), text.substring(sep + 1))
        var afterKeyWord = words[1]
        if (afterKeyWord.length > 1) {
            afterKeyWord = afterKeyWord[0].toString()
        }
        //当前汉字串中包含关键词
        if (words[0].contains(afterKeyWord)) return afterKeyWord
        val hanList = words[0]

        // Characters with the same pinyin overwrite earlier ones, so the last homophone in the
        // phrase wins.
        val homophoneMap = mutableMapOf<String, Char>()
        for (i in hanList.indices) {
            val char = hanList[i]
            val pinyin = Pinyin.toPinyin(char).lowercase()
            homophoneMap[pinyin] = char
        }

        val pendingHomophone = Pinyin.toPinyin(afterKeyWord[0]).lowercase()
        // If no character shares the key's pinyin, the whole original text is returned unchanged.
        return homophoneMap[pendingHomophone]?.toString() ?: text
    }
}
