/* Stand-in for the vivo speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition or synthesis. */
package com.vivo.speechsdk.api;

public class SpeechError {
    private final int code;
    private final String description;

    public SpeechError(int code) {
        this(code, "语音服务不可用（" + code + "）");
    }

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return description;
    }

    @Override
    public String toString() {
        return "SpeechError{" + code + ", " + description + "}";
    }
}
