package net.evnotec.inputmethod.output

/**
 * Walks the fragments of one item. A fragment of this item that fails ends the walk; completions
 * of other utterance ids are ignored.
 */
class FeedbackFragmentsIterator(private val fragments: Iterator<FeedbackFragment>) {
    var FeedBackItemUtteranceId: String? = null
    private var failed = false

    fun hasNext(): Boolean = !failed && fragments.hasNext()

    fun next(): FeedbackFragment? = if (hasNext()) fragments.next() else null

    fun onFragmentCompleted(utteranceId: String?, success: Boolean) {
        if (utteranceId != FeedBackItemUtteranceId) return
        if (!success) failed = true
    }
}
