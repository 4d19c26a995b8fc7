/* Stand-in for the legacy androidx.emoji library (not served by any registry here): only the members the project calls. Text passes through unchanged; no emoji font is loaded. */
package androidx.emoji.text;

import android.text.style.ReplacementSpan;

public abstract class EmojiSpan extends ReplacementSpan {
}
