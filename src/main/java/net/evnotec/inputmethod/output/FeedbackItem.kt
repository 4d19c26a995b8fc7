package net.evnotec.inputmethod.output

/** One queued utterance, made of fragments spoken in order under one utterance id. */
class FeedbackItem(val utteranceGroup: Int = 0, val flags: Int = 0) {
    var utteranceId: String = ""
    var isUninterruptible = false
    val isInterruptible: Boolean get() = !isUninterruptible
    var canIgnoreInterrupts = false
    /** Callbacks of the speech controller, kept with the item while it waits in the queue. */
    var startAction: Any? = null
    var completedAction: Any? = null
    val fragments = ArrayList<FeedbackFragment>()

    fun hasFlag(flag: Int): Boolean = flags and flag == flag
}
