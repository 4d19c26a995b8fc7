/*
 * Makes one getExtractedText call on the given input connection and stores the result in a shared
 * reference holder, which the caller reads after invoke returns.
 */
package net.evnotec.inputmethod

import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import kotlin.jvm.internal.Ref

class GetExtractedTextJob(
    val extractedText: Ref.ObjectRef<ExtractedText>,
    val inputConnection: InputConnection
) {
    fun invoke() {
        // A default request with flags 0 asks for a one-time snapshot rather than continuous
        // monitoring, and the result may be null.
        extractedText.element =
            inputConnection.getExtractedText(
                ExtractedTextRequest(),
                0
            )
    }
}
