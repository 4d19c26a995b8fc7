/* Stand-in for the iFlytek MSC speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.iflytek.cloud;

public class SpeechError {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }

    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "（错误码：" + errorCode + "）" : description;
    }

    @Override
    public String toString() {
        return getPlainDescription(true);
    }
}
