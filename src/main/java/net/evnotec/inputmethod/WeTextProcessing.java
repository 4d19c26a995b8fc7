package net.evnotec.inputmethod;

/**
 * Java bindings for a native text normalizer.
 */
public class WeTextProcessing {

    static {
        // The library loads when the class is first used. If it is missing, that first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("wetextprocessing");
    }

    /**
     * A native method that init wetextprocessing
     */
    public static native void init(String resourceDir);

    /**
     * A native method that normalize number in text.
     */
    public static native String normalize(String text);

    /**
     * A native method that inverse_normalize number in text.
     */
    public static native String inverse_normalize(String text);
}
