/*
 * Turns characters and short strings into readable text for speech. initLetters fills two maps
 * from raw resources on an IO coroutine, and findSymbol and searchValue read them, falling back to
 * EmojiToText and then to the input itself. Lookups made before that coroutine finishes may see
 * empty or partly filled maps.
 */
package net.evnotec.inputmethod.processor

import com.evnotec.inputmethod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.output.EmojiToText
import org.json.JSONObject

class PhoneticLettersProcessor(val service: EvnotecIme) {
    val letters = hashMapOf<String, String>()
    val symbols = hashMapOf<String, String>()

    fun initLetters() {
        service.imeScope.launch(Dispatchers.IO) {
            val data = StringBuilder()
            service.resources.openRawResource(R.raw.phonetic_letters).bufferedReader().use { reader ->
                reader.lines()
                    .use { stream ->
                        stream.forEach { line ->
                            data.append(line)
                        }
                    }
            }
            // The resource is joined into one string, and only the "zh" object is copied into
            // letters.
            JSONObject(data.toString()).getJSONObject("zh").let {
                it.keys().forEach { k ->
                    letters[k] = it.getString(k)
                }
            }

            service.resources.openRawResource(R.raw.symbol_explain).bufferedReader().use { reader ->
                reader.lines()
                    .use { stream ->
                        stream.forEach { line ->
                            line.split("=").let {
                                // Only lines with exactly one '=' are kept, and both sides are
                                // trimmed.
                                if (it.size == 2) {
                                    symbols[it[0].trim()] = it[1].trim()
                                }
                            }
                        }
                    }
            }
            // These entries are set after the file is read and override it. They cover keys that a
            // trimmed key=value line cannot carry, such as '=', ':=', spaces and line breaks.
            symbols["="] = "等于号"
            symbols[" "] = "空格"
            symbols["\n"] = "换行符号"
            symbols[":="] = "冒号等于"
            symbols["　"] = "全角空格"
            symbols["\n\u200B"] = "换行符号"
            symbols["\u200B"] = "零宽度空格符"
        }
    }

    fun findSymbol(text: CharSequence?): CharSequence {
        if (text == null) {
            return ""
        }
        // Lookup order is the symbol table, then a single-emoji explanation, then the text
        // unchanged.
        return symbols[text] ?: (EmojiToText.explainSingle(text) ?: text)
    }


    /**
     * Whole-string symbol and emoji matches win. A single character gets letter handling. Longer
     * strings are spelled character by character with commas, prefixed by the string itself when
     * start is true. With speakEnPhoneticLetters off, start false and no whole-string match, "aB"
     * builds "a,大写B,".
     */
    fun searchValue(str: String?, start: Boolean): String? {
        if (str.isNullOrEmpty()) {
            return str
        }
        var search = symbols[str]
        if (!search.isNullOrEmpty()) {
            return search
        }
        search = EmojiToText.explainSingle(str)?.toString()
        if (!search.isNullOrEmpty()) {
            return search
        }
        if (str.length == 1) {
            // 单个字母的处理逻辑
            if (str[0] in 'a'..'z' || str[0] in 'A'..'Z') {
                val speakEn = GlobalVariables.speakEnPhoneticLetters
                return if (speakEn) {
                    letters[str] ?: str
                } else {
                    // 直接返回“大写A”形式的字符串
                    if (str[0] in 'a'..'z') {
                        str
                    } else {
                        "大写$str"
                    }
                }
            }
            // A single non-Latin character uses its letters entry, or else itself.
            search = letters[str]
            return search ?: str
        }
        StringBuilder().run {
            if (start) {
                append(str).append(",")
            }
            for (c in str) {
                val value = when {
                    c in 'a'..'z' || c in 'A'..'Z' -> {
                        if (!GlobalVariables.speakEnPhoneticLetters) {
                            // 直接返回消息“大写A”的形式
                            if (c.isLowerCase()) {
                                c.toString() // 小写字母保持不变
                            } else {
                                "大写$c" // 大写字母转换为“大写A”形式
                            }
                        } else {
                            letters[c.toString()] ?: ""
                        }
                    }

                    else -> letters[c.toString()] ?: ""
                }

                // With start false, an unmapped character is appended bare with no comma. With
                // start true, it adds only a comma, because the original string already heads the
                // result.
                if (value.isEmpty() && !start) {
                    append(c)
                } else {
                    append(value).append(",")
                }
            }
            // Emoji still left in the result are explained before returning.
            return EmojiToText.explainEmojisPreserveSpans(this.toString()).toString()
        }
    }
}
