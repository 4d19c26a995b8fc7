/*
 * Replaces emoji in text with descriptive strings from a bundled JSON table that maps each emoji
 * to its text. loadEmojis fills the shared table on a background coroutine and sets a flag when it
 * finishes. Until then explainEmojisPreserveSpans returns its input unchanged, while explainSingle
 * reads the table directly. The span-preserving path splits the text into user-perceived
 * characters and records which ones have a table entry. It then rewrites those characters from the
 * end backwards and moves each copied span so it still covers the same content.
 */
package net.evnotec.inputmethod.output

import android.icu.text.BreakIterator
import android.text.NoCopySpan
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.evnotec.inputmethod.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.evnotec.inputmethod.EvnotecIme
import org.json.JSONObject

object EmojiToText {
    /**
     * Matches any single code point in one of three ranges, so one such character anywhere in the
     * input makes isEmoji true.
     */
    private val emojiRegex = Regex("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}]")
    private val emojiLetters = HashMap<String, String>()

    // 加载状态标志
    private val loaded = AtomicBoolean(false)


    fun loadEmojis(service: EvnotecIme) {
        // Clearing the table and resetting the flag first means a repeated call starts from an
        // empty table, and the span path passes text through until the new load completes.
        emojiLetters.clear() // 防止重复加载
        loaded.set(false)
        service.imeScope.launch(Dispatchers.IO) {
            val jsonString = service.resources.openRawResource(R.raw.emojis).use {
                it.readBytes().toString(Charsets.UTF_8)
            }

            val jsonObject = JSONObject(jsonString)
            // Each top-level JSON key becomes a map key, and its string value becomes the
            // description.
            val tempEmojis = jsonObject.keys().asSequence().associateWith {
                jsonObject.getString(it)
            }
            emojiLetters.putAll(tempEmojis)
            loaded.set(true)
        }
    }

    fun isEmoji(input: String): Boolean {
        return emojiRegex.containsMatchIn(input)
    }

    /**
     * 单个emoji转为解释文本
     */
    fun explainSingle(emoji: CharSequence): CharSequence? {
        // The cast allows a CharSequence key; an entry is found only when the argument equals a
        // stored String key, otherwise the result is null.
        return (emojiLetters as Map<out CharSequence, String>)[emoji]
    }

    /**
     * 使用span参与emoji解释
     */
    fun explainEmojisPreserveSpans(text: CharSequence?): CharSequence? {
        /**
         * 生成一个span信息类，主要用于回溯信息，防止因为emoji转换后，光标错位
         */
        data class SpanInfo(
            val span: Any,
            val start: Int,
            val end: Int,
            val flags: Int
        )

        // 文本为空，直接返回
        if (text == null) return null
        // emjoi数据集未加载完，直接返回
        if (!loaded.get()) return text
        // 可编辑可粘贴的文本，主要是为了获得Spans对象
        val result = SpannableStringBuilder(text)
        val replacements = mutableListOf<Triple<Int, Int, String>>()
        // A character instance steps over grapheme clusters, so an emoji made of several code
        // points or UTF-16 units is looked up as one unit.
        val breakIterator = BreakIterator.getCharacterInstance()
        breakIterator.setText(result.toString())
        var start = breakIterator.first()
        while (start != BreakIterator.DONE) {
            val end = breakIterator.next()
            if (end == BreakIterator.DONE) break
            val original = result.subSequence(start, end).toString()
            emojiLetters[original]?.let { replacement ->
                replacements.add(Triple(start, end, replacement))
            }
            start = end
        }
        // When no cluster has an entry, the original object is returned rather than the copy.
        if (replacements.isEmpty()) return text
        // 提前存储所有span信息
        val spanInfos: List<SpanInfo> = if (text is Spanned) {
            // Spans are captured from the original text in its own coordinates, before any
            // replacement shifts the offsets.
            text.getSpans(0, text.length, Any::class.java)
                .filter { it !is NoCopySpan } // 排除输入法管理的span
                .map { span ->
                    SpanInfo(
                        span = span,
                        start = text.getSpanStart(span),
                        end = text.getSpanEnd(span),
                        flags = text.getSpanFlags(span)
                    )
                }
        } else {
            emptyList()
        }
        // 替换emoji为文本
        for (i in replacements.indices.reversed()) {
            val (start, end, replacement) = replacements[i]
            result.replace(start, end, replacement)
        }
        // 基于替换操作重新计算span位置
        for (info in spanInfos) {
            var newStart = info.start
            var newEnd = info.end
            // 从后往前计算，前面的替换不会改变后面替换的原始位置
            for ((repStart, repEnd, repText) in replacements.asReversed()) {
                // Example: a cluster at 1..3 replaced by five characters gives lengthDiff 3. A
                // span at 3..4 moves to 6..7, a span at 1..3 becomes 1..6, and a span at 0..2 is
                // stretched to end at 6.
                val lengthDiff = repText.length - (repEnd - repStart)
                when {
                    // 替换位置在span之前
                    newStart >= repEnd -> {
                        newStart += lengthDiff
                        newEnd += lengthDiff
                    }
                    // 替换位置与span重叠
                    newStart >= repStart -> {
                        newEnd = if (newEnd >= repEnd) newEnd + lengthDiff else repStart + repText.length
                        newStart = repStart
                    }
                    // 替换位置在span内部或后部
                    newEnd >= repEnd -> {
                        newEnd += lengthDiff
                    }
                    newEnd > repStart -> { // span被部分包含
                        newEnd = repStart + repText.length
                    }
                }
            }
            // 确保新位置在有效范围内
            if (newStart < newEnd && newStart >= 0 && newEnd <= result.length) {
                result.setSpan(info.span, newStart, newEnd, info.flags)
            }
        }

        return result
    }
}
