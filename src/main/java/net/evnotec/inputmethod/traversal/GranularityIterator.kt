package net.evnotec.inputmethod.traversal

import java.text.BreakIterator

/**
 * Finds the text unit next to an offset. following(offset) gives [start, end) of the unit after
 * the offset, preceding(offset) the unit before it; null when there is none.
 * Granularities: 1 character (emoji and other surrogate pairs stay whole), 3 sentence (ends at
 * the next sentence symbol, which is excluded from the range), 8 paragraph (lines between '\n').
 */
abstract class GranularityIterator(protected val text: CharSequence) {

    abstract fun following(offset: Int): IntArray?

    abstract fun preceding(offset: Int): IntArray?

    private class CharacterIterator(text: CharSequence) : GranularityIterator(text) {
        private val impl = BreakIterator.getCharacterInstance().also { it.setText(text.toString()) }

        override fun following(offset: Int): IntArray? {
            if (offset >= text.length) return null
            var start = offset.coerceAtLeast(0)
            while (!impl.isBoundary(start)) {
                start = impl.following(start)
                if (start == BreakIterator.DONE) return null
            }
            val end = impl.following(start)
            return if (end == BreakIterator.DONE) null else intArrayOf(start, end)
        }

        override fun preceding(offset: Int): IntArray? {
            if (offset <= 0) return null
            var end = offset.coerceAtMost(text.length)
            while (!impl.isBoundary(end)) {
                end = impl.preceding(end)
                if (end == BreakIterator.DONE) return null
            }
            val start = impl.preceding(end)
            return if (start == BreakIterator.DONE) null else intArrayOf(start, end)
        }
    }

    private class SentenceIterator(text: CharSequence, private val symbols: Set<Char>) :
        GranularityIterator(text) {

        override fun following(offset: Int): IntArray? {
            if (offset >= text.length) return null
            val start = offset.coerceAtLeast(0)
            var end = start
            while (end < text.length && text[end] !in symbols) end++
            return intArrayOf(start, end)
        }

        override fun preceding(offset: Int): IntArray? {
            if (offset <= 0) return null
            val end = offset.coerceAtMost(text.length)
            // The symbol just before the offset ends the previous sentence, so the search starts
            // one character earlier.
            var start = end - 1
            while (start > 0 && text[start - 1] !in symbols) start--
            return intArrayOf(start, end)
        }
    }

    private class ParagraphIterator(text: CharSequence) : GranularityIterator(text) {

        override fun following(offset: Int): IntArray? {
            var start = offset.coerceAtLeast(0)
            while (start < text.length && text[start] == '\n') start++
            if (start >= text.length) return null
            var end = start + 1
            while (end < text.length && text[end] != '\n') end++
            return intArrayOf(start, end)
        }

        override fun preceding(offset: Int): IntArray? {
            var end = offset.coerceAtMost(text.length)
            while (end > 0 && text[end - 1] == '\n') end--
            if (end <= 0) return null
            var start = end - 1
            while (start > 0 && text[start - 1] != '\n') start--
            return intArrayOf(start, end)
        }
    }

    companion object {
        const val GRANULARITY_CHARACTER = 1
        const val GRANULARITY_SENTENCE = 3
        const val GRANULARITY_PARAGRAPH = 8

        @Volatile
        private var sentenceSymbols: Set<Char> = "。，？！；.,?!;\n".toSet()

        /** Every character of every entry ends a sentence. */
        @JvmStatic
        fun setSentenceSymbol(symbols: List<String>) {
            sentenceSymbols = symbols.flatMap { it.toList() }.toSet()
        }

        @JvmStatic
        fun getIteratorForGranularity(text: CharSequence, granularity: Int): GranularityIterator? =
            when (granularity) {
                GRANULARITY_CHARACTER -> CharacterIterator(text)
                GRANULARITY_SENTENCE -> SentenceIterator(text, sentenceSymbols)
                GRANULARITY_PARAGRAPH -> ParagraphIterator(text)
                else -> null
            }
    }
}
