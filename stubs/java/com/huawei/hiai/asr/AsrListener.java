/* Stand-in for the Huawei HiAI ASR SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.huawei.hiai.asr;

import android.os.Bundle;

public interface AsrListener {
    void onInit(Bundle bundle);

    void onBeginningOfSpeech();

    void onRmsChanged(float rms);

    void onBufferReceived(byte[] buffer);

    void onEndOfSpeech();

    void onError(int error);

    void onResults(Bundle results);

    void onPartialResults(Bundle partialResults);

    void onEvent(int eventType, Bundle params);

    void onRecordStart();

    void onRecordEnd();

    void onEnd();

    void onLexiconUpdated(String lexicon, int result);
}
