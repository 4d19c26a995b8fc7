/* Stand-in for the iFlytek MSC speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
