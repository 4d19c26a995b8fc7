package net.evnotec.inputmethod.output

import android.os.Bundle
import android.speech.tts.TextToSpeech

object FeedbackProcessingUtils {

    /**
     * Text longer than the engine accepts in one request is split into fragments of at most
     * [maxLength] chars, never inside a surrogate pair. The first fragment carries the earcons and
     * haptics; an empty text gives one fragment with only those.
     */
    @JvmStatic
    @JvmOverloads
    fun generateFeedbackItemFromInput(
        sequence: CharSequence?,
        earcons: Set<Int>,
        haptics: Set<Int>,
        utteranceGroup: Int,
        flags: Int,
        speechParams: Bundle?,
        nonSpeechParams: Bundle?,
        maxLength: Int = TextToSpeech.getMaxSpeechInputLength()
    ): FeedbackItem {
        val item = FeedbackItem(utteranceGroup, flags)
        val text = sequence ?: ""
        var start = 0
        do {
            var end = minOf(start + maxLength, text.length)
            if (end < text.length && end > start + 1 && Character.isHighSurrogate(text[end - 1])) end--
            val first = start == 0
            item.fragments.add(
                FeedbackFragment(
                    if (end > start) text.subSequence(start, end) else null,
                    if (first) earcons else emptySet(),
                    if (first) haptics else emptySet(),
                    Bundle(speechParams ?: Bundle.EMPTY),
                    Bundle(nonSpeechParams ?: Bundle.EMPTY)
                )
            )
            start = end
        } while (start < text.length)
        return item
    }
}
