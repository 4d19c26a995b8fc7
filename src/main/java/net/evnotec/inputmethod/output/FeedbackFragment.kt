package net.evnotec.inputmethod.output

import android.os.Bundle

/** One piece of spoken feedback: text to speak plus the earcons and haptics that go with it. */
class FeedbackFragment(
    val text: CharSequence?,
    val earcons: Set<Int>,
    val haptics: Set<Int>,
    val speechParams: Bundle,
    val nonSpeechParams: Bundle
)
