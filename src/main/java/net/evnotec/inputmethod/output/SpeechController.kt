package net.evnotec.inputmethod.output

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import com.evnotec.inputmethod.R
import java.util.PriorityQueue
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.SoundbackConnect
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.isScreenReaderEnabled
import net.evnotec.inputmethod.utils.BuildVersionUtils
import net.evnotec.inputmethod.utils.LogUtils

class SpeechController(
    val service: EvnotecIme, val soundbackConnect: SoundbackConnect,
    private val feedbackController: FeedbackController
) {

    companion object {
        /**
         * Returns -1 for a null id, an id without the "evnotec_ime_" prefix or a non-numeric
         * suffix; "evnotec_ime_12" gives 12. Callers treat -1 as an utterance that did not come
         * from this controller.
         */
        fun parseUtteranceId(utteranceId: String?): Int {
            if (utteranceId == null) {
                return -1
            }
            if (!utteranceId.startsWith("evnotec_ime_")) {
                return -1
            }
            var utteranceIndex = -1
            try {
                val utteranceIndexPart = utteranceId.substring("evnotec_ime_".length)
                utteranceIndex = utteranceIndexPart.toInt()
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }

            return utteranceIndex
        }
    }

    private var enable: Boolean = isScreenReaderEnabled()

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    /**
     * A handler to perform runnables on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    private val failoverTts: FailoverTextToSpeech = FailoverTextToSpeech(service)

    /**
     * A queue of scheduled utteranceStartActions.
     */
    private val utteranceStartActions = PriorityQueue<UtteranceStartAction>()

    /**
     * A queue of scheduled utteranceCompleteActions.
     */
    private val utteranceCompleteActions = PriorityQueue<UtteranceCompleteAction>()

    /**
     * The current multi-fragment feedback item.
     */
    private var currentFeedbackItem: FeedbackItem? = null

    /**
     * The fragment iterator of current multi-fragment feedback item.
     */
    private var currentFragmentIterator: FeedbackFragmentsIterator? = null

    private val feedbackQueues = ArrayList<FeedbackItem>()

    private val ttsListener: FailoverTextToSpeech.FailoverTtsListener =
        object : FailoverTextToSpeech.FailoverTtsListener {
            override fun onTtsInitialized(success: Boolean) {
                // Do nothing
            }

            override fun onUtteranceStarted(utteranceId: String?) {
                onFragmentStarted(utteranceId)
            }

            override fun onUtteranceCompleted(utteranceId: String?, success: Boolean) {
                onFragmentCompleted(utteranceId, success)
            }

            override fun onUtteranceRangeStarted(utteranceId: String?, start: Int, end: Int) {
                // Do nothing
            }
        }

    init {
        failoverTts.addListener(ttsListener)
    }

    private fun onFragmentStarted(utteranceId: String?) {
        val utteranceIndex = parseUtteranceId(utteranceId)
        // Fragments of one item share a single id, so this index is the same for every fragment of
        // the item.
        if (utteranceIndex == -1) {
            /*
            Ignore callbacks for utterances that don't belong to EvnotecIme.
             */
            return
        }
        // The queue is ordered by ascending utteranceIndex, so this drains every action scheduled
        // at or before the started utterance and stops at the first later one.
        while (true) {
            val action: UtteranceStartAction = utteranceStartActions.peek() ?: break
            if (action.utteranceIndex > utteranceIndex) {
                break
            }
            utteranceStartActions.remove(action)
            action.runnable
        }
    }

    private fun onFragmentCompleted(
        utteranceId: String?,
        success: Boolean,
        speakNext: Boolean = true,
        isComplete: Boolean = true
    ) {
        // The iterator is told first, before the status is worked out, so it sees every
        // completion, including ones for items that are no longer current.
        currentFragmentIterator?.onFragmentCompleted(utteranceId, success)
        val utteranceIndex = parseUtteranceId(utteranceId)
        // Compares the full id string, so a callback for an earlier item that was replaced still
        // counts as not current.
        val notCurrent = currentFeedbackItem?.utteranceId != utteranceId
        // Status: 3 when the utterance is not the current item, 4 when the fragment succeeded,
        // 1 when complete, otherwise 6.
        val status: Int =
            if (notCurrent) {
                3
            } else if (success) {
                4
            } else if (isComplete) {
                1
            } else {
                6
            }
        // Only a successful fragment of the current item moves on to the next fragment. If none is
        // left, or any other status applies, the utterance is treated as finished.
        if (status != 4 ||
            !processNextFragmentInternal()
        ) {
            // The not-current flag is what goes in as "interrupted". A late callback from a
            // replaced item therefore drains actions but does not start another item.
            onUtteranceCompleted(utteranceIndex, status, notCurrent, speakNext)
        }
    }

    private fun onUtteranceCompleted(utteranceIndex: Int, result: Int, interrupted: Boolean, speakNext: Boolean) {
        // Actions whose index is at or below the finished utterance are removed in ascending
        // order. Later ones stay queued.
        while (true) {
            val action: UtteranceCompleteAction = utteranceCompleteActions.peek() ?: break
            if (action.utteranceIndex > utteranceIndex) {
                break
            }
            utteranceCompleteActions.remove(action)
            action.runnable
        }

        if (interrupted) {
            LogUtils.v(
                "SpeechController",
                "Interrupted %d with %s",
                utteranceIndex,
                currentFeedbackItem?.utteranceId
            )
            // Do nothing, we'll speak the next item when the one we interrupted finishes.
            return
        }

        // speakNext is true unless a caller passes false, and only then is the queue advanced.
        if (speakNext) {
            speakNextItem()
        }
    }

    private fun notifyItemInterrupted(feedbackItem: FeedbackItem) {
        feedbackItem.completedAction
    }

    /**
     * Speaks a string with specified parameters. If the string is empty and there are no sounds or
     * haptics, does nothing.
     * @param sequence The utterance text to speak, or an empty string to include only sounds and haptic
     * feedback.
     * @param queueMode The queue mode. Modes 1 and 2 add to the queue, mode 2 also makes the item
     * uninterruptible; other modes clear the queue.
     * @param utteranceGroup The utterance group to enqueue with, 0 by default.
     * @param earcons A list of earcons to play.
     * @param haptics A list of haptic feedback patterns to play.
     * @param startAction A callback to execute when the utterance begins playing, or `null` to ignore.
     * @param completedAction A callback to execute when the utterance finishes playing, or `null` to ignore.
     */

    fun speak(
        sequence: CharSequence?,
        queueMode: Int = TextToSpeech.QUEUE_FLUSH,
        utteranceGroup: Int = 0,
        earcons: Set<Int> = setOf(),
        haptics: Set<Int> = setOf(),
        startAction: UtteranceStartRunnable? = null,
        completedAction: UtteranceCompleteRunnable? = null
    ) {
        // When speech is off or routed to Soundback, earcons and haptics still play here right
        // away. Text is forwarded only in the Soundback case; otherwise it is dropped.
        if (!enable || GlobalVariables.isTtsFollowSoundback) {
            for (earcon: Int in earcons) {
                feedbackController.playAuditory(earcon)
            }
            for (haptic: Int in haptics) {
                feedbackController.playHaptic(haptic)
            }

            if (GlobalVariables.isTtsFollowSoundback) soundbackConnect.speak(sequence?.toString() ?: "", queueMode, 0x00001000)
            return
        }

        val utterance: String = sequence?.toString() ?: ""
        // A null sequence becomes "", so a call with no text, no earcons and no haptics returns
        // without queueing anything.
        if (TextUtils.isEmpty(utterance) && earcons.isEmpty() && haptics.isEmpty()) {
            return
        }

        if (earcons.isEmpty() && !TextUtils.isEmpty(utterance)) {
            // Play a silent sound before text without earcons.
            feedbackController.playAuditory(R.raw.silence, 1.0f)
        }

        val feedbackItem: FeedbackItem =
            FeedbackProcessingUtils.generateFeedbackItemFromInput(
                sequence, earcons, haptics, utteranceGroup, 0, null, null
            )
        speak(feedbackItem, queueMode, startAction, completedAction)
    }

    private fun speak(
        feedbackItem: FeedbackItem,
        queueMode: Int,
        startAction: UtteranceStartRunnable?,
        completedAction: UtteranceCompleteRunnable?
    ) {
        // Mode 2 is the only mode that makes the item uninterruptible and lets it ignore
        // interrupts. Mode 1 queues the item but leaves it interruptible.
        feedbackItem.isUninterruptible = queueMode == 2
        feedbackItem.canIgnoreInterrupts = queueMode == 2
        feedbackItem.startAction = startAction
        feedbackItem.completedAction = completedAction
        val itemQueue = synchronized(this) { feedbackQueues }
        var needNotifyItemInterrupted = false
        // Items removed by the filter are notified one by one. The current item is notified as
        // well, but only if it is interruptible.
        if (shouldClearQueue(feedbackItem, queueMode)) {
            val filter = getFeedbackItemFilter(feedbackItem, queueMode)
            val iterator = itemQueue.listIterator(0)
            while (iterator.hasNext()) {
                val current: FeedbackItem = iterator.next()
                if (filter.accept(current)) {
                    iterator.remove()
                    notifyItemInterrupted(current)
                }
            }
            // Interrupt the current item if it is interruptible.
            if (currentFeedbackItem != null && currentFeedbackItem?.isInterruptible == true) {
                notifyItemInterrupted(currentFeedbackItem!!)
                // This forces the new item to start at once below, even though currentFeedbackItem
                // is still set.
                needNotifyItemInterrupted = true
            }
        }

        // Add new sample to queue.
        itemQueue.add(feedbackItem)

        if (!failoverTts.isReady) {
            LogUtils.e("SpeechController", "Attempted to speak before TTS was initialized.")
            return
        }

        // Just add to the queue if we're speaking something already.
        if (currentFeedbackItem != null && !needNotifyItemInterrupted) {
            LogUtils.v(
                "SpeechController",
                "Queued speech item, waiting for \"%s\"",
                currentFeedbackItem?.utteranceId
            )
            return
        }

        // This will speak the item in the queue.
        currentFragmentIterator = null
        speakNextItem()
    }

    private fun shouldClearQueue(feedbackItem: FeedbackItem, queueMode: Int): Boolean {
        // Any mode other than 1 or 2 clears the queue.
        if (queueMode != TextToSpeech.QUEUE_ADD &&
            queueMode != 2
        ) {
            return true
        }

        // Check FLAG_CLEAR_QUEUED_UTTERANCES_WITH_SAME_UTTERANCE_GROUP.
        if ((feedbackItem.utteranceGroup != 0) &&
            feedbackItem.hasFlag(512)
        ) {
            LogUtils.i(
                "SpeechController",
                "clear queue because has flag: FLAG_CLEAR_QUEUED_UTTERANCES_WITH_SAME_UTTERANCE_GROUP"
            )
            return true
        }

        // Check FLAG_INTERRUPT_CURRENT_UTTERANCE_WITH_SAME_UTTERANCE_GROUP.
        if ((feedbackItem.utteranceGroup != 0) &&
            feedbackItem.hasFlag(1024)
        ) {
            LogUtils.i("SpeechController", "clear queue because has flag: FLAG_INTERRUPT_CURRENT_UTTERANCE_WITH_SAME_UTTERANCE_GROUP")
            return true
        }
        return false
    }

    private fun getFeedbackItemFilter(feedbackItem: FeedbackItem, queueMode: Int): FeedbackItemFilter {
        // A filter with no predicates accepts nothing. Added predicates are OR-combined, so a
        // queued item is removed if any one of them matches.
        val filter = FeedbackItemFilter()

        // Unless the mode is 1 or 2, accept every interruptible item.
        if (queueMode != TextToSpeech.QUEUE_ADD && queueMode != 2) {
            filter.addFeedbackItemPredicate(FeedbackItemInterruptiblePredicate())
        }

        // Filter out feedbackItems which has flag: FLAG_CLEAR_QUEUED_UTTERANCES_WITH_SAME_UTTERANCE_GROUP.
        if (feedbackItem.utteranceGroup != 0 &&
            feedbackItem.hasFlag(512)
        ) {
            // Flag 512 matches queued items in the same group, except the item currently speaking.
            val notEqualCurrent: FeedbackItemPredicate =
                FeedbackItemEqualSamplePredicate(currentFeedbackItem, false)
            val matchedGroup: FeedbackItemPredicate =
                FeedbackItemUtteranceGroupPredicate(feedbackItem.utteranceGroup)
            filter.addFeedbackItemPredicate(
                FeedbackItemConjunctionPredicateSet(
                    notEqualCurrent,
                    matchedGroup
                )
            )
        }

        // Filter out feedbackItems which has flag: FLAG_INTERRUPT_CURRENT_UTTERANCE_WITH_SAME_UTTERANCE_GROUP.
        if (feedbackItem.utteranceGroup != 0 &&
            feedbackItem.hasFlag(1024)
        ) {
            // Flag 1024 matches only the item currently speaking, and only when it is in the same
            // group.
            val equalCurrent: FeedbackItemPredicate =
                FeedbackItemEqualSamplePredicate(currentFeedbackItem, true)
            val matchedGroup: FeedbackItemPredicate =
                FeedbackItemUtteranceGroupPredicate(feedbackItem.utteranceGroup)
            filter.addFeedbackItemPredicate(
                FeedbackItemConjunctionPredicateSet(
                    equalCurrent,
                    matchedGroup
                )
            )
        }
        return filter
    }

    private fun speakNextItem(): Boolean {
        val itemQueue = synchronized(this) { feedbackQueues }

        // Items are taken first in, first out. An empty queue sets currentFeedbackItem to null,
        // which is how the next speak() call knows it can start right away.
        val next: FeedbackItem? = if (itemQueue.isEmpty()) {
            null
        } else {
            itemQueue.removeAt(0)
        }

        currentFeedbackItem = next
        if (next == null) {
            return false
        }
        currentFragmentIterator = FeedbackFragmentsIterator(next.fragments.iterator())
        speakNextItemInternal(next)
        return true
    }

    private fun speakNextItemInternal(feedbackItem: FeedbackItem) {
        // One id is generated per item, not per fragment. The first id is "evnotec_ime_0", and the
        // index grows by one for each item.
        val utteranceId: String = "evnotec_ime_" + getNextUtteranceId()
        feedbackItem.utteranceId = utteranceId
        currentFragmentIterator?.FeedBackItemUtteranceId = utteranceId
        feedbackItem.startAction
        feedbackItem.completedAction
        processNextFragmentInternal()
    }

    private fun processNextFragmentInternal(): Boolean {
        if (currentFragmentIterator == null) {
            return false
        }
        if (!currentFragmentIterator!!.hasNext()) {
            return false
        }
        val currentItem = currentFeedbackItem
        if (currentItem == null) {
            // We've been interrupted, can't continue processing fragments.
            return false
        }
        val fragment: FeedbackFragment? = currentFragmentIterator!!.next()
        if (fragment == null) {
            return false
        }
        // TTS parameters are passed as strings, so each Bundle value is converted with string
        // concatenation. A null value becomes "null".
        val params = HashMap<String, String>()
        // Set speech parameters.
        val speechParams = fragment.speechParams
        for (key in speechParams.keySet()) {
            params[key] = "" + speechParams[key]
        }

        // Android O and later use the accessibility stream; older versions fall back to the music
        // stream.
        val speechStream =
            if (BuildVersionUtils.isAtLeastO()) AudioManager.STREAM_ACCESSIBILITY else AudioManager.STREAM_MUSIC
        val utteranceId = currentItem.utteranceId
        params[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = utteranceId
        params[TextToSpeech.Engine.KEY_PARAM_STREAM] = "" + speechStream
        params[TextToSpeech.Engine.KEY_PARAM_VOLUME] = "1.0"
        // Speak the fragmented text.
        val text = fragment.text
        // Empty fragment text is passed as null, not "". A fragment can then carry only earcons or
        // haptics.
        val textNormalized =
            if (TextUtils.isEmpty(text)) null else fragment.text
        failoverTts.speak(
            textNormalized, null, 1.0f, 1.0f, params,
            speechStream, 1.0f, false
        )
        // Earcons and haptics are started right after the speak request is issued, not after the
        // fragment's speech ends.
        playEarconsFromFragment(fragment)
        playHapticsFromFragment(fragment)
        return true
    }

    private fun playEarconsFromFragment(fragment: FeedbackFragment) {
        val nonSpeechParams: Bundle = fragment.nonSpeechParams
        val earconRate = nonSpeechParams
            .getFloat("earcon_rate", 1.0f)
        // When the fragment sets no earcon_volume, the global volume is used. The rate defaults to
        // 1.0.
        val earconVolume = nonSpeechParams.getFloat("earcon_volume", GlobalVariables.volume)
        for (earcon: Int in fragment.earcons) {
            feedbackController.playAuditory(earcon, earconVolume, earconRate)
        }
    }

    private fun playHapticsFromFragment(fragment: FeedbackFragment) {
        for (pattern: Int in fragment.haptics) {
            feedbackController.playHaptic(pattern)
        }
    }

    /**
     * The next utterance index to be used, a monotonically increasing integer id which is used as
     * identifier for speech utterances.
     */
    private var nextUtteranceIndex = 0

    private fun getNextUtteranceId(): Int {
        return nextUtteranceIndex++
    }

    fun interrupt() {
        failoverTts.stopAll()
    }

    fun shutdown() {
        failoverTts.shutdown()
    }

    interface UtteranceStartRunnable

    class UtteranceStartAction : Comparable<UtteranceStartAction> {
        var utteranceIndex: Int = 0
            private set

        val runnable: UtteranceStartRunnable?
            get() = null

        override fun compareTo(other: UtteranceStartAction): Int {
            // The queues order actions by utteranceIndex, lowest first.
            return utteranceIndex - other.utteranceIndex
        }
    }

    interface UtteranceCompleteRunnable

    class UtteranceCompleteAction : Comparable<UtteranceCompleteAction> {
        var utteranceIndex: Int = 0
            private set

        val runnable: UtteranceCompleteRunnable?
            get() = null

        override fun compareTo(other: UtteranceCompleteAction): Int {
            return utteranceIndex - other.utteranceIndex
        }
    }

    /** Interface of a generic logic predicate for [FeedbackItem]s.  */
    interface FeedbackItemPredicate {
        /**
         * Returns whether the [FeedbackItem] accepted by this predicate.
         *
         * @param item The item to be tested.
         * @return `true` if the item is acceptable for this predicate.
         */
        fun accept(item: FeedbackItem?): Boolean
    }

    /** A predicate set that tests if the item is interruptible.  */
    private class FeedbackItemInterruptiblePredicate : FeedbackItemPredicate {
        override fun accept(item: FeedbackItem?): Boolean {
            return item != null && item.isInterruptible
        }
    }

    /** A predicate set that tests if the two items are same (reference equality).  */
    private class FeedbackItemEqualSamplePredicate(
        val mSample: FeedbackItem?,
        private val mEqual: Boolean
    ) : FeedbackItemPredicate {
        override fun accept(item: FeedbackItem?): Boolean {
            // Uses reference equality. With mEqual false, every item other than the sample is
            // accepted, including null when the sample is non-null.
            return if (mEqual) mSample === item else mSample !== item
        }
    }

    /** A predicate set that tests if the item's utterance group equal with the group.  */
    private class FeedbackItemUtteranceGroupPredicate(val mUtteranceGroup: Int) :
        FeedbackItemPredicate {
        override fun accept(item: FeedbackItem?): Boolean {
            return item != null && item.utteranceGroup == mUtteranceGroup
        }
    }

    /**
     * A helper class for accepting [FeedbackItem]s with predicates. The predicates can be
     * added to a filter with [.addFeedbackItemPredicate]. And then the
     * just need to delegate the [.accept]  method of [FeedbackItemFilter] to
     * [FeedbackItemFilter.accept].
     */
    private class FeedbackItemFilter {
        private var mPredicate: FeedbackItemPredicate? = null

        /**
         * Add [FeedbackItemPredicate] implementation into the filter. There's not limitation
         * for how many predicates can be added.
         *
         * @param predicate The [FeedbackItemPredicate] will be added. All previous added
         * predicates will be combined with 'OR' operator at the same time.
         */
        fun addFeedbackItemPredicate(predicate: FeedbackItemPredicate?) {
            if (predicate == null) {
                return
            }
            // Each new predicate wraps the earlier ones in an OR, so they are checked in the order
            // they were added.
            mPredicate = if (mPredicate != null) {
                FeedbackItemDisjunctionPredicateSet(mPredicate!!, predicate)
            } else {
                predicate
            }
        }

        /**
         * Check if an item match the predicates.
         *
         * @param item The item will be checked.
         * @return If item match any of the predicates return `true`.
         */
        fun accept(item: FeedbackItem?): Boolean {
            // If no predicate was added, every item is rejected.
            return mPredicate?.accept(item) == true
        }
    }

    /**
     * A predicate set of two [FeedbackItemPredicate] with 'OR' operator. The elements
     * accepted by the set would at least accepted by one of the predicate set.
     */
    private class FeedbackItemDisjunctionPredicateSet(
        private val mPredicate1: FeedbackItemPredicate,
        private val mPredicate2: FeedbackItemPredicate
    ) : FeedbackItemPredicate {
        override fun accept(item: FeedbackItem?): Boolean {
            return mPredicate1.accept(item) || mPredicate2.accept(item)
        }
    }

    /**
     * A predicate set of two [FeedbackItemPredicate] with 'AND' operator. The elements
     * accepted by the set would accepted by all the predicate set.
     */
    private class FeedbackItemConjunctionPredicateSet(
        private val mPredicate1: FeedbackItemPredicate,
        private val mPredicate2: FeedbackItemPredicate
    ) : FeedbackItemPredicate {
        override fun accept(item: FeedbackItem?): Boolean {
            return mPredicate1.accept(item) && mPredicate2.accept(item)
        }

    }

}
