/* Stand-in for the iFlytek MSC speech SDK (not served by any registry here): only the members the project calls. It starts nothing real and does no real recognition. */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);
}
