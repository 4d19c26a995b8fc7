/* Stand-in for the legacy androidx.emoji library (not served by any registry here): only the members the project calls. Text passes through unchanged; no emoji font is loaded. */
package androidx.emoji.text;

public class EmojiCompat {
    private static final EmojiCompat INSTANCE = new EmojiCompat();

    public static EmojiCompat get() {
        return INSTANCE;
    }

    /** Adds no EmojiSpan: the text is returned as it is. */
    public CharSequence process(CharSequence text) {
        return text;
    }
}
